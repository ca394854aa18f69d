/*
 * Payment flow host that uses QrcFragment as its selection screen.
 */
package qrc.ui2

import qrc.ui.PaymentFlowFragment
import qrc.ui.ToolbarFragment

class QrcHostActivity : PaymentFlowFragment() {
    override fun createSelectionFragment(): ToolbarFragment = QrcFragment()
}
