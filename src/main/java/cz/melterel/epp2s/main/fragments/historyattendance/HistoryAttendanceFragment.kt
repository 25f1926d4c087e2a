/*
 * Lists the current month's records, loaded by its own view model for the shared personId, and
 * shows loading and errors beside the list. Subclasses change only how records become rows,
 * through showRecords. showList binds the rows and, on a click, runs the subclass's handler before
 * opening the form. The handler writes attendanceToModifyHolder, which the form reads, so it must
 * run before navigating.
 */
package cz.melterel.epp2s.main.fragments.historyattendance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import cz.melterel.epp2s.R
import cz.melterel.epp2s.databinding.FragmentListBinding
import cz.melterel.epp2s.main.MainActivityViewModel
import cz.melterel.epp2s.network.response.Attendance

/**
 * This month's records of the user, or of sharedViewModel.personId. Choosing one opens it in the
 * new attendance form.
 */
open class HistoryAttendanceFragment : Fragment() {

    private var _binding: FragmentListBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: HistoryAttendanceViewModel
    protected lateinit var sharedViewModel: MainActivityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        // Scoped to this fragment, while the shared view model is scoped to the activity.
        viewModel = ViewModelProvider(this)[HistoryAttendanceViewModel::class.java]
        sharedViewModel = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

        viewModel.records.observe(viewLifecycleOwner) { showRecords(it) }
        viewModel.isDownloading.observe(viewLifecycleOwner) {
            binding.pbList.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { binding.tvErrorList.text = it }
        // Runs on every view creation, after the observers are attached, so coming back from the
        // form loads the list again.
        viewModel.loadMonth(sharedViewModel.personId)
        return binding.root
    }

    protected open fun showRecords(records: List<Attendance>) {
        // Each row shows arrival, a dash, departure and the work type's name. A missing departure
        // or type leaves its place empty, so an open record ends right after the dash.
        showList(records.map { "${it.arrival} - ${it.departure ?: ""}  ${it.act_type?.name ?: ""}" }) {
            sharedViewModel.attendanceToModifyHolder = records[it]
        }
    }

    /**
     * Lists the rows; choosing one hands it on and opens the new attendance form.
     */
    protected fun showList(rows: List<String>, choose: (Int) -> Unit) {
        binding.listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            choose(position)
            findNavController().navigate(R.id.newAttendanceFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
