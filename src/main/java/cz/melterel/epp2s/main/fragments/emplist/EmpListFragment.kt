/*
 * Shows the employees from the activity's shared view model. On a click it stores the chosen id as
 * personId and then opens the history screen, which reads that id when its view is created. The
 * list is rebuilt whenever employees change. The click listener uses the same list that built the
 * adapter, so positions match.
 */
package cz.melterel.epp2s.main.fragments.emplist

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

/**
 * The user's employees. Choosing one opens the overview of that person's month.
 */
class EmpListFragment : Fragment() {

    private var _binding: FragmentListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        // Scoped to the activity, so every main-screen fragment gets the same instance.
        val sharedViewModel = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

        sharedViewModel.employees.observe(viewLifecycleOwner) { employees ->
            binding.listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, employees.map { it.text })
            binding.listView.setOnItemClickListener { _, _, position, _ ->
                sharedViewModel.personId = employees[position].id
                findNavController().navigate(R.id.historyAttendanceFragment)
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
