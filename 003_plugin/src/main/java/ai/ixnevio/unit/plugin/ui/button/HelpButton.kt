/*
 * A square 30-pixel button showing the context-help icon, with no border or filled background.
 */
package ai.ixnevio.unit.plugin.ui.button

import com.intellij.icons.AllIcons

import java.awt.Dimension

import javax.swing.JButton

class HelpButton() : JButton(AllIcons.General.ContextHelp) {


  init { 
     preferredSize = Dimension(30,30)
     isBorderPainted = false;
     isContentAreaFilled = false; 
     isOpaque =true 
  }
}
