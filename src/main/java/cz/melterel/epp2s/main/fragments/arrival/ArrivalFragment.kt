/*
 * Runs the arrival form: two spinners filled from the activity's shared dial lists, a comment
 * field, two check boxes, a send button, and an optional one-shot location fetch. Edits flow into
 * viewModel.inputDataHolder as they happen. The send button passes the save-inputs flag to
 * viewModel.sendArrivalData, and observers show progress and errors and navigate back once sending
 * reports true. Spinner selections are restored from the view model's ids both when a dial list
 * arrives and on every resume. onCreateView must set the binding, both view models and the
 * location client before the init calls, because every listener reads them.
 */
package cz.melterel.epp2s.main.fragments.arrival

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import cz.melterel.epp2s.databinding.FragmentArrivalBinding
import cz.melterel.epp2s.main.MainActivityViewModel
import cz.melterel.epp2s.network.response.DataDialResponse
import cz.melterel.epp2s.utils.extensions.createSpinnerAdapter

class ArrivalFragment : Fragment() {

    private var _binding: FragmentArrivalBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!
    /**
     * Tags the permission request so that onRequestPermissionsResult handles only its own answer.
     */
    private val locationRequestCode = 1000
    private lateinit var viewModel: ArrivalViewModel
    private lateinit var sharedViewModel: MainActivityViewModel
    var mFusedLocationClient: FusedLocationProviderClient? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentArrivalBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[ArrivalViewModel::class.java]
        // This view model is scoped to the activity, so its dial lists are shared with anything
        // else that asks the activity's provider.
        sharedViewModel = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        initObservers()
        initSpinners()
        initEditText()
        initSendButton()
        initCheckBox()
        // If the location option was stored as on, a fetch starts as soon as the view is built,
        // without the box being ticked again.
        if(viewModel.arrivalDataSharedPrefferences.sendLocation){
            getLocation()
        }
        return binding.root
    }

    @SuppressLint("MissingPermission")
    fun getLocation(){
        // The request is made only when neither permission is granted, so holding either one is
        // enough to go straight to the fetch.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), locationRequestCode)
        } else {
            getCurrentLocation()
        }
    }

    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        binding.tvLocationStatus.setText("Získávám polohu")
        val cancellationTokenSource = CancellationTokenSource()
        // Asks once for a high-accuracy fix. The task is null only when the client is null, and
        // then nothing happens.
        val currentLocationTask = mFusedLocationClient?.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
        currentLocationTask?.addOnSuccessListener { location ->
            location ?: return@addOnSuccessListener
            viewModel.inputDataHolder.setLocation(location)
            binding.tvLocationStatus.setText("Poloha získána")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // Only the first result is checked. On a grant, getLocation runs again, re-checks the
            // permissions and this time goes on to the fetch.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation()
            } else {
                Toast.makeText(requireContext(), "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initCheckBox() {
        // Both boxes are set from preferences before the listener is attached, so restoring the
        // stored state does not itself start a fetch.
        binding.checkBoxSaveInputs.isChecked = viewModel.arrivalDataSharedPrefferences.saveData
        binding.checkBoxSendLocation.isChecked = (viewModel.arrivalDataSharedPrefferences.sendLocation)
        binding.checkBoxSendLocation.setOnCheckedChangeListener { _, b ->
            if(b){
                viewModel.sendLocation = true
                getLocation()
            } else {
                viewModel.sendLocation = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the fields are refilled from the view model after the fragment
        // returns to the foreground.
        fillFields()
    }

    private fun fillFields() {
        val inputDataHolder = viewModel.inputDataHolder
        binding.etSendArrivalComment.setText(inputDataHolder.commentArrival)
        val idWorktype = viewModel.idWorktype
        // The index is null only while the list is not loaded, and then no selection is made. An
        // id missing from the list gives -1, which is passed on as is.
        val worktypeIndex = sharedViewModel.dialsController.workTypes.value?.indexOfFirst { it.id == idWorktype }
        if (worktypeIndex != null) {
            binding.spinnerChooseWorktype.setSelection(worktypeIndex)
        }

        val idLocation = viewModel.idLocation
        val locationIndex = sharedViewModel.dialsController.locationTypes.value?.indexOfFirst { it.id == idLocation }
        if (locationIndex != null) {
            binding.spinnerChooseWorkPlace.setSelection(locationIndex)
        }
    }

    private fun initEditText() {
        binding.etSendArrivalComment.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change stores the whole current text, so the holder always matches the
                // field.
                viewModel.inputDataHolder.setCommentArrival(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun initSendButton() {
        binding.btnSendArrival.setOnClickListener {
            // The save flag is read at the moment of the click, not when the box changes.
            val isSaved = binding.checkBoxSaveInputs.isChecked
            viewModel.sendArrivalData(isSaved)
        }
    }

    private fun initSpinners() {
        binding.spinnerChooseWorkPlace.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // The position indexes the same list the adapter was built from. A blank id is
                // used when the list is not loaded or the position is none (-1).
                viewModel.inputDataHolder.setIdLocation(
                    sharedViewModel.dialsController.locationTypes.value?.getOrNull(position)?.id ?: ""
                )
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }

        binding.spinnerChooseWorktype.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                viewModel.inputDataHolder.setIdWorkType(
                    sharedViewModel.dialsController.workTypes.value?.getOrNull(position)?.id ?: ""
                )
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    private fun initObservers() {
        sharedViewModel.dialsController.locationTypes.observe(viewLifecycleOwner) {
            // The adapter is rebuilt on each emission in list order, which keeps spinner positions
            // aligned with the list that the selection listeners index.
            val spinnerAdapter = createSpinnerAdapter(this, it.map { it.text })
            binding.spinnerChooseWorkPlace.adapter = spinnerAdapter
            val idLocation = viewModel.idLocation
            val locationIndex = it.indexOfFirst { it.id == idLocation }
            // Reselects the stored id after the new adapter is set. An id that is not in the list
            // gives an index of -1.
            binding.spinnerChooseWorkPlace.setSelection(locationIndex)
        }
        sharedViewModel.dialsController.workTypes.observe(viewLifecycleOwner) {
            val spinnerAdapter = createSpinnerAdapter(this, it.map { it.text })
            binding.spinnerChooseWorktype.adapter = spinnerAdapter
            val idWorktype = viewModel.idWorktype
            val worktypeIndex = it.indexOfFirst { it.id == idWorktype }
            binding.spinnerChooseWorktype.setSelection(worktypeIndex)
        }
        viewModel.isDownloading.observe(viewLifecycleOwner){
            // A null value leaves the progress bar as it is.
            it?.let {
                binding.pbArrivalFragment.visibility = if(it) View.VISIBLE else View.GONE
            }
        }

        viewModel.sendArrivalStatus.observe(viewLifecycleOwner) {
            // Only true navigates back. False or null keeps the form open, so the user can fix it
            // and send again.
            if (it == true) {
                findNavController().navigateUp()
            }
        }

        viewModel.errorArrivalMessage.observe(viewLifecycleOwner) {
            it?.let {
                // A null message leaves any earlier error text on screen.
                binding.tvErrorArrivalFragment.text = it
            }
        }
    }
}
