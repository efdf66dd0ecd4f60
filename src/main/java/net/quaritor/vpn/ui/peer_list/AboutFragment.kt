package net.quaritor.vpn.ui.peer_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import net.quaritor.vpn.R

class AboutFragment : DialogFragment() {
    private lateinit var vpnVersion: TextView
    private lateinit var vpnCopyright: TextView
    private lateinit var close: ImageButton

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vpn_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setActions()
        view.findViewById<TextView>(R.id.vpn_version).text = getVersionName()
        view.findViewById<TextView>(R.id.vpn_copyright).text = getCopyright()
        view.findViewById<ImageButton>(R.id.close).setOnClickListener { dismiss() }
    }

    /**
     * This must run before setActions, which uses the lateinit views assigned here. Calling them
     * in the other order throws UninitializedPropertyAccessException.
     */
    private fun init(view: View) {
        vpnVersion = view.findViewById(R.id.vpn_version)
        vpnCopyright = view.findViewById(R.id.vpn_copyright)
        close = view.findViewById(R.id.close)
    }

    private fun setActions() {
        vpnVersion.text = getVersionName()
        vpnCopyright.text = getCopyright()
        close.setOnClickListener { dismiss() }
    }

    /**
     * Fills the app_version format string with a version fixed in code.
     */
    private fun getVersionName(): String {
        return requireActivity().getString(R.string.app_version, "2026.1.1.56")
    }

    /**
     * The year comes from the device clock in the default time zone, read each time the view is
     * created.
     */
    private fun getCopyright(): String {
        val currentYear =
            Calendar.getInstance().get(Calendar.YEAR).toString()
        return requireActivity().getString(R.string.copyright, currentYear)
    }
}
