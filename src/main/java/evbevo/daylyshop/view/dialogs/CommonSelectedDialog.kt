/*
 * Shows a bottom sheet list of JsonObject options, each keyed by a "value" string, with one of
 * them marked as selected. The caller fills list, may set select or call setSelect, and registers
 * onPositiveClick before a row can be clicked. Setup writes an "isCheck" flag into each object and
 * hands the same array to CommonSelectedAdapter. The adapter moves the flag on click and forwards
 * the picked object to the callback. The objects are changed in place, so the flags stay on the
 * array the caller assigned.
 */
package evbevo.daylyshop.view.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import ch.peldador.lib.core.utils.extensions.toPx
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import evbevo.daylyshop.R
import kotlinx.android.synthetic.main.common_selected_dialog.view.*

class CommonSelectedDialog : BottomSheetDialogFragment() {

    private lateinit var mAdapter: CommonSelectedAdapter
    private lateinit var onPositiveClick: (JsonObject) -> Unit

    var title: String = ""

    // Every element must be a JsonObject with a string "value", since setup and setSelect read it
    // through asJsonObject and asString.
    var list = JsonArray()
    var select: JsonObject = JsonObject()

    companion object {
        val Tag: String = CommonSelectedDialog::class.java.simpleName
        fun newInstance(): CommonSelectedDialog =
            CommonSelectedDialog().apply {
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.common_selected_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance(view)
    }

    private fun initInstance(view: View) {

        // toolbar 그림자 설정
        ViewCompat.setElevation(requireView().toolbar, 2f.toPx(view.context))

        for (j in list) {
            j.asJsonObject.apply {
                // Matches by "value" only. With an empty select nothing matches, so every row gets
                // "N".
                if (select.has("value") && select["value"].asString == j.asJsonObject["value"].asString) {
                    addProperty("isCheck", "Y")
                } else {
                    addProperty("isCheck", "N")
                }
            }
        }

        mAdapter = CommonSelectedAdapter().apply {
            submitList(this@CommonSelectedDialog.list)
        }

        requireView().rvList.layoutManager = LinearLayoutManager(context)
        requireView().rvList.adapter = mAdapter

        // For example, title "Size" with 3 items shows "Size (3)".
        requireView().tvTitleToolbar.text = "$title (${list.size()})"

        mAdapter.onItemClick { j, _ ->
            onPositiveClick(j)
        }

        requireView().btBack.setOnClickListener {
            dismiss()
        }

    }

    override fun onStart() {
        super.onStart()
        requireView().rvList.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        requireView().rvList.post {
            // After layout, 56 dp of bottom padding is added only when the list overflows and can
            // still scroll down; otherwise the padding is 0.
            requireView().rvList.setPadding(0, 0, 0, if(requireView().rvList.canScrollVertically(1)) {
                56f.toPx(context!!).toInt()
            } else {
                0
            })
        }
    }

    fun onPositiveClick(code: (JsonObject) -> Unit) {
        onPositiveClick = code
    }

    fun setSelect(code: String) {
        // Kept in select too, so that the flags made when the view is set up agree.
        select = JsonObject().apply { addProperty("value", code) }
        list.forEach {
            if(it.asJsonObject["value"].asString == code) {
                it.asJsonObject.addProperty("isCheck", "Y")
            } else{
                it.asJsonObject.addProperty("isCheck", "N")
            }
        }
        // Redraws only once the adapter exists; before that, setup rebuilds the flags from select
        // anyway.
        if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
    }
}
