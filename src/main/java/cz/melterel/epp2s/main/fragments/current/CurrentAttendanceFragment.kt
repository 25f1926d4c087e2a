/*
 * Shows the user's current attendance and a menu of navigation buttons, driven by two view models:
 * a fragment-scoped one for attendance, departure, download and logout state, and an
 * activity-scoped one shared with other screens for the employee list, connection state and values
 * handed to the next screen. onCreateView inflates the binding, wires click listeners and LiveData
 * observers, then starts loading the attendance. The observers switch button visibility and
 * enabled state. A logout message ends in a dialog whose OK clears the token and starts the logout
 * intent.
 */
package cz.melterel.epp2s.main.fragments.current

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cz.melterel.epp2s.R
import cz.melterel.epp2s.databinding.FragmentCurrentAttendanceBinding
import cz.melterel.epp2s.main.MainActivityViewModel
import cz.melterel.epp2s.main.fragments.historyattendance.HistoryFragmentUtils
import cz.melterel.epp2s.network.response.Attendance
import cz.melterel.epp2s.utils.buildLogoutIntent
import cz.melterel.epp2s.utils.createInfoDialog
import cz.melterel.epp2s.utils.isNetworkConnected
import java.util.Date

class CurrentAttendanceFragment : Fragment() {

    /**
     * Holds the view binding only while the view exists; it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private var _binding: FragmentCurrentAttendanceBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it must only be used from
     * view-lifecycle code.
     */
    private val binding get() = _binding!!

    private lateinit var cardAttendanceUIController: CardAttendanceUIController

    private lateinit var viewModel: CurrentAttendanceViewModel
    private lateinit var sharedViewModel: MainActivityViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCurrentAttendanceBinding.inflate(inflater, container, false)

        // custom component - layout to show data about attendance
        cardAttendanceUIController = CardAttendanceUIController(binding.cardAttendanceParameters)

        // Scoped to this fragment, so attendance state is kept across rotation but not shared with
        // other screens.
        viewModel = ViewModelProvider(this)[CurrentAttendanceViewModel::class.java]
        // Scoped to the activity, so other fragments see the same personId, employees, connection
        // state and attendanceToModifyHolder.
        sharedViewModel =
                ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

        initButtons()
        initObservers()

        // Observers are attached before loading starts.
        viewModel.loadCurrentAttendance()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Clears any person selection on every return to this screen, so later screens start with
        // no person chosen.
        Log.i("PERSON_ID", "onResume: deleting personID")
        sharedViewModel.personId = null

        // check internet connection
        sharedViewModel.internetConnection = isNetworkConnected(requireContext())
    }

    //  init button action
    private fun initButtons() {
        binding.btnOverview.setOnClickListener {
            // A null status (not loaded yet) also takes the warning branch, because only an
            // explicit false skips the dialog.
            if (viewModel.sendDepartureStatus.value == false)
                findNavController().navigate(R.id.action_currentAttendanceFragment_to_historyAttendanceFragment)
            else {
                val builder = AlertDialog.Builder(requireContext())
                with(builder) {
                    setTitle("Upozornění")
                    setMessage("Nebyl zadán odchod. Nepůjde přidat záznam po času příchodu")
                    // OK still navigates; the dialog only warns and does not block the history
                    // screen.
                    setPositiveButton("OK") { dialog, _ ->
                        findNavController().navigate(R.id.action_currentAttendanceFragment_to_historyAttendanceFragment)
                        dialog.dismiss()
                    }

                    setNegativeButton("Zpět") { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                // Vytvoření dialogu
                val dialog = builder.create()

                // Zobrazení dialogu
                dialog.show()
            }
        }

        binding.btnShowEmpList.setOnClickListener {
            findNavController().navigate(R.id.action_currentAttendanceFragment_to_empListFragment)
        }

        binding.btnArrivalDeparture.setOnClickListener {
            findNavController().navigate(R.id.action_currentAttendanceFragment_to_arrivalFragment)
        }

        binding.btnMissedDays.setOnClickListener {
            findNavController().navigate(R.id.action_currentAttendanceFragment_to_unfilledDaysFragment)
        }

        binding.btnTodayAttendance.setOnClickListener {
            // Same check as the overview button: only a confirmed false status goes straight
            // through, anything else asks first.
            if (viewModel.sendDepartureStatus.value == false) {
                // The holder must be filled before navigating, because the destination reads
                // today's attendance from the shared view model; Date() takes the current moment
                // at click time.
                sharedViewModel.attendanceToModifyHolder = HistoryFragmentUtils.getTodayAttendance(Date())
                findNavController().navigate(R.id.action_currentAttendanceFragment_to_newAttendanceFragment)
            }
            else {
                val builder = AlertDialog.Builder(requireContext())
                with(builder) {
                    setTitle("Upozornění")
                    setMessage("Nebyl zadán odchod. Nepůjde přidat záznam po času příchodu")
                    setPositiveButton("OK") { dialog, _ ->
                        sharedViewModel.attendanceToModifyHolder = HistoryFragmentUtils.getTodayAttendance(Date())
                        findNavController().navigate(R.id.action_currentAttendanceFragment_to_newAttendanceFragment)
                        dialog.dismiss()
                    }

                    setNegativeButton("Zpět") { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                // Vytvoření dialogu
                val dialog = builder.create()

                // Zobrazení dialogu
                dialog.show()
            }
        }

        binding.btnSendDeparture.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            val inflater = requireActivity().layoutInflater
            // Inflated without a parent because the AlertDialog attaches the view itself through
            // setView.
            val dialogView = inflater.inflate(R.layout.dialog_departure, null)

            val etDepartureComment = dialogView.findViewById<EditText>(R.id.et_departure_comment_dialog)

            with(builder) {
                setView(dialogView)
                // The comment text is read when ODESLAT is pressed, not when the dialog opens, so
                // the user's typing is included.
                setPositiveButton("ODESLAT") { dialog, _ ->
                    viewModel.sendDeparture(etDepartureComment.text.toString())
                    dialog.dismiss()
                }
                setNegativeButton("ZPĚT") { dialog, _ ->
                    dialog.dismiss()
                }
            }

            // Vytvoření dialogu
            val dialog = builder.create()

            // Zobrazení dialogu
            dialog.show()
        }

    }

    /**
     * Every observer uses viewLifecycleOwner, so callbacks stop when the view is destroyed and
     * never touch a cleared binding.
     */
    private fun initObservers() {
        // listen changes for attendance
        viewModel.currentAttendanceData.observe(viewLifecycleOwner) { currentAttendance ->
            cardAttendanceUIController.setData(currentAttendance ?: Attendance(null, null, null, null, null, null, null))
        }

        // listen on change in visibility for button send departure
        viewModel.sendDepartureStatus.observe(viewLifecycleOwner) { sdStatus ->
            binding.btnSendDeparture.visibility = if (sdStatus) View.VISIBLE else View.GONE
        }

        // listen user work status - if user is in work, dont show button ARRIVAL
        viewModel.isInWork.observe(viewLifecycleOwner) { isInWork ->
            if (isInWork == null) return@observe

            // A null status was already skipped above, so the button keeps its previous visibility
            // until the status is known.
            if (isInWork) {
                binding.btnArrivalDeparture.visibility = View.GONE
            }
            else{
                binding.btnArrivalDeparture.visibility = View.VISIBLE
                // The label is reset each time the user is out of work, so the button always reads
                // as arrival in this state.
                binding.btnArrivalDeparture.text = getString(R.string.arrival)
            }
        }

        // listen if is error while sending departure
        viewModel.errorDepMessage.observe(viewLifecycleOwner){ error ->
            if (error.isNullOrEmpty()) return@observe

            // Empty or null messages were filtered out above, so the dialog appears only for real
            // errors.
            createInfoDialog(requireContext(), "Odeslání odchodu", "Chyba $error").show()
        }

        // listen if token is still valid
        viewModel.logOut.observe(viewLifecycleOwner){ message ->
            if (message.isNullOrEmpty()) return@observe

            // Fires for any non-empty message; the message itself becomes the dialog title.
            displayLogoutDialog(message)
        }

        // listen list of employees - show button only when list is not empty
        sharedViewModel.employees.observe(viewLifecycleOwner){ empList ->
            binding.btnShowEmpList.visibility = if (empList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // listen if is data downloading
        viewModel.isDownloading.observe(viewLifecycleOwner) { isDownloading ->
            if (isDownloading == null) return@observe

            // display progressbar
            binding.pbLoading.visibility = if (isDownloading) View.VISIBLE else View.GONE

            // Buttons are re-enabled after a download only while the connection is up; when it is
            // down they stay disabled as the connection observer left them.
            if (sharedViewModel.isConnection.value == true){
                // disable buttons while data is downloading, otherwise enable them
                binding.btnOverview.isEnabled = !isDownloading
                binding.btnShowEmpList.isEnabled = !isDownloading
                binding.btnTodayAttendance.isEnabled = !isDownloading
                binding.btnMissedDays.isEnabled = !isDownloading
                binding.btnArrivalDeparture.isEnabled = !isDownloading
            }

        }

        // listen connection status
        sharedViewModel.isConnection.observe(viewLifecycleOwner) { isConnection ->
            if (isConnection == null) return@observe

            // show main menu status
            binding.btnOverview.isEnabled = isConnection
            // This observer and the download observer write the same enabled flags, so whichever
            // emits last decides; for example, a finished download with a connection of true
            // enables all five buttons.
            binding.btnShowEmpList.isEnabled = isConnection
            binding.btnTodayAttendance.isEnabled = isConnection
            binding.btnMissedDays.isEnabled = isConnection
            binding.btnArrivalDeparture.isEnabled = isConnection

            // display information
            if (!isConnection){
                // Cleared to an empty string when the connection returns, so the message does not
                // linger.
                binding.tvErrorCurrentFragment.text = getString(R.string.internet_connection_lost)
            }
            else binding.tvErrorCurrentFragment.text = ""
        }
    }

    // method to display already defined dialog - use case: token expired
    private fun displayLogoutDialog(message: String){
        val builder = AlertDialog.Builder(requireContext())

        with(builder) {
            setTitle(message)
            setMessage("Opakujte přihlášení")

            // when user click OK
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                // Called after dismissing so the dialog is closed before the logout activity
                // starts.
                logout()
            }
            // don't let user to click outside dialog (ok button click needs)
            setCancelable(false)
        }

        // dialog creation
        val dialog = builder.create()

        // display dialog
        dialog.show()
    }

    private fun logout() {
        // The intent is built before the token is cleared, so building it does not depend on the
        // token being gone.
        val logoutIntent = buildLogoutIntent(requireContext())

        // The token is cleared before the logout activity starts, so the next login begins without
        // the expired token.
        viewModel.clearToken()
        startActivity(logoutIntent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here releases the old view
        // hierarchy.
        _binding = null
    }
}
