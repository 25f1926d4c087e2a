/*
 * Edits one attendance record. It fills the form from the record held in the shared view model, or
 * from a new record arriving now when none is held, and sends the edited fields through its own
 * view model. The spinners follow the shared code lists and select the record's entries once the
 * lists arrive. When the view model reports done, the screen goes back; errors show under the
 * form.
 */
package cz.melterel.epp2s.main.fragments.newattandance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cz.melterel.epp2s.databinding.FragmentNewAttendanceBinding
import cz.melterel.epp2s.main.MainActivityViewModel
import cz.melterel.epp2s.main.fragments.historyattendance.HistoryFragmentUtils
import cz.melterel.epp2s.network.request.AttendanceRequestBody
import cz.melterel.epp2s.network.response.DataDialResponse
import cz.melterel.epp2s.utils.extensions.createSpinnerAdapter
import java.util.Date

/**
 * Form of one record: sharedViewModel.attendanceToModifyHolder, new when it has no id. Saving or
 * deleting goes back.
 */
class NewAttendanceFragment : Fragment() {

    private var _binding: FragmentNewAttendanceBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: NewAttendanceViewModel
    private lateinit var sharedViewModel: MainActivityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewAttendanceBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this)[NewAttendanceViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

        // A new record gets the current time as arrival and no id, so saving it creates a record.
        val attendance = sharedViewModel.attendanceToModifyHolder ?: HistoryFragmentUtils.getTodayAttendance(Date())
        binding.etArrival.setText(attendance.arrival)
        binding.etDeparture.setText(attendance.departure)
        binding.etArrivalComment.setText(attendance.arrivalcomment)
        binding.etDepartureComment.setText(attendance.departurecomment)
        val workTypes = sharedViewModel.dialsController.workTypes
        val locationTypes = sharedViewModel.dialsController.locationTypes
        fillSpinner(binding.spinnerWorkType, workTypes, attendance.act_type?.id)
        fillSpinner(binding.spinnerWorkPlace, locationTypes, attendance.loc?.id)

        // Captured once, so save and delete act on the record that opened the form.
        val id = attendance.id
        binding.btnDelete.visibility = if (id == null) View.GONE else View.VISIBLE
        // Without an id the button is hidden, and a click does nothing.
        binding.btnDelete.setOnClickListener { viewModel.delete(id ?: return@setOnClickListener) }
        binding.btnSave.setOnClickListener {
            // An empty departure is sent as null, while the other texts are sent as typed, even
            // when empty. Each id comes from the current list value at the selected position;
            // getOrNull gives null when the list is empty or not yet loaded.
            viewModel.save(id, AttendanceRequestBody(
                binding.etArrival.text.toString(),
                binding.etArrivalComment.text.toString(),
                binding.etDeparture.text.toString().ifEmpty { null },
                binding.etDepartureComment.text.toString(),
                workTypes.value?.getOrNull(binding.spinnerWorkType.selectedItemPosition)?.id,
                locationTypes.value?.getOrNull(binding.spinnerWorkPlace.selectedItemPosition)?.id
            ))
        }

        viewModel.isDone.observe(viewLifecycleOwner) {
            // Only a true value goes back to the screen that opened the form.
            if (it == true) findNavController().navigateUp()
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { binding.tvErrorNewAttendance.text = it }
        return binding.root
    }

    private fun fillSpinner(spinner: Spinner, dial: LiveData<List<DataDialResponse>>, selectedId: String?) {
        dial.observe(viewLifecycleOwner) { items ->
            spinner.adapter = createSpinnerAdapter(this, items.map { it.text })
            // indexOfFirst gives -1 when the record's id is null or not in the list, and that is
            // raised to 0, so an unknown id selects the first entry.
            spinner.setSelection(items.indexOfFirst { it.id == selectedId }.coerceAtLeast(0))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
