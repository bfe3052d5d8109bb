/*
 * Builds the panel where the user picks how the target object under test is created. Radio buttons
 * choose between constructors and static methods that return the class, and a combo box lists the
 * members of the chosen kind. getConstructorSignatures gives each member readable text and records
 * its kind in constructorToConstructorTypeMap. getDisplayMapBasedOnSelectedOption then filters by
 * selectedOption. Clicking a radio button updates selectedOption, the heading label and the combo
 * items, and the combo box receives changeConstructor as its change callback.
 */
package ai.ixnevio.unit.plugin.ui.testcode.constructor

import ai.ixnevio.core.extractor.input.parameter.PathInputParameters
import ai.ixnevio.unit.plugin.IxnevioBundle
import ai.ixnevio.unit.plugin.managers.TestGenerationManager
import ai.ixnevio.unit.plugin.ui.testcode.input.SPActionValueComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.ButtonGroup
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.border.CompoundBorder

class ConstructorForTargetObjectPanel (
    private val testManager: TestGenerationManager, private val pathInputParameters: PathInputParameters,
    private val changeConstructor: (constructorSnapshotId:String, changedValue: Any?) -> Unit
        ) : JPanel() {
    /**
     * Keyed by member signature and filled as a side effect of getConstructorSignatures, so it
     * must be declared before constructorDisplaySignatureMap or those writes would hit an
     * uninitialized map.
     */
    private val constructorToConstructorTypeMap: MutableMap<String, ConstructorType> = mutableMapOf()
    /**
     * Maps display text to member signature; if two members render the same text, associate keeps
     * only the later one.
     */
    private var constructorDisplaySignatureMap = getConstructorSignatures()
    private lateinit var constructorComboBox: SPActionValueComboBox
    /**
     * The display key whose signature equals the one in pathInputParameters; first() throws
     * NoSuchElementException when no member matches.
     */
    private val defaultConstructor = constructorDisplaySignatureMap.filter { (k, v) -> v == pathInputParameters.constructorSignature }.keys.first()
    /**
     * The initial radio selection is the kind of the default member, so the panel opens on the
     * list that contains it.
     */
    private var selectedOption: ConstructorType = constructorDisplaySignatureMap[defaultConstructor]?.let { constructorToConstructorTypeMap[it] ?: ConstructorType.CONSTRUCTOR } ?: ConstructorType.CONSTRUCTOR
    private lateinit var dropDownLabel: JLabel
    /**
     * Initialized last because createPanel assigns the lateinit combo box and label and reads
     * defaultConstructor and selectedOption, which must already be set.
     */
    private val constructorPanel = createPanel()

    val panel: DialogPanel
        get() {
            return constructorPanel
        }

    private fun createPanel(): DialogPanel {
        val displayMap = getDisplayMapBasedOnSelectedOption()
        // The default is preselected only when it belongs to the kind currently shown.
        val defName = if(displayMap.keys.contains(defaultConstructor)) defaultConstructor else null
        constructorComboBox = SPActionValueComboBox(displayMap,
            defName,
            changeConstructor,
            defaultBorder = BorderFactory.createLineBorder(Color.decode("#4C5052"), 1, true))
        dropDownLabel = JLabel(getSelectedOptionDropDownHeading())
        val customRadioButtons = createConstructorButtonGroup()

        val panel = panel {
            row{
                cell(JLabel(IxnevioBundle.message("constructor_label")))
            }
            buttonsGroup {
                row {
                    // Add the buttons to the panel
                    customRadioButtons.elements.toList().forEach {
                        cell(it)
                    }
                }
            }
            row { cell(dropDownLabel) }
            row{
                cell(constructorComboBox).align(AlignX.FILL).bold()
            }
        }

        // Set the border of the panel with padding
        panel.border = CompoundBorder(IdeBorderFactory.createBorder(SideBorder.BOTTOM),
            JBUI.Borders.empty(10, 15, 20, 10)
        )
        return panel
    }

    private fun changeDropDownItems() {
        val displayMap = getDisplayMapBasedOnSelectedOption()
        constructorComboBox.setKeyValueMap(displayMap)
        // After a switch, the default is reselected only if it is in the new list; for example,
        // switching to STATIC_METHOD when the default is a constructor leaves nothing selected.
        if(displayMap.keys.contains(defaultConstructor)){
            constructorComboBox.setDefaultSelection(defaultConstructor)
        }else{
            constructorComboBox.setDefaultSelection(null)
        }
        constructorComboBox.refreshItems()
    }

    private fun createConstructorButtonGroup(): ButtonGroup{
        val customRadioButtons = ButtonGroup()
        // Creates one button per enum value, and the ButtonGroup keeps them mutually exclusive.
        ConstructorType.values().forEach {customRadioButtons.add(createRadioButton(it))}
        return customRadioButtons
    }

    private fun changeDropDownLabelText(){
        dropDownLabel.text = getSelectedOptionDropDownHeading()
    }

    private fun getRadioButtonText(type: ConstructorType): String{
        return when(type){
            ConstructorType.CONSTRUCTOR -> IxnevioBundle.message("constructor_label_option_1")
            ConstructorType.STATIC_METHOD -> IxnevioBundle.message("constructor_label_option_2")
        }
    }

    private fun getSelectedOptionDropDownHeading(): String{
        return when(selectedOption){
            ConstructorType.CONSTRUCTOR -> IxnevioBundle.message("constructor_label_option_1_heading")
            ConstructorType.STATIC_METHOD -> IxnevioBundle.message("constructor_label_option_2_heading")
        }
    }

    private fun getDisplayMapBasedOnSelectedOption(): Map<String, String>{
        // A signature with no recorded kind matches no option and is never shown.
        return constructorDisplaySignatureMap.filter { (k, v) -> constructorToConstructorTypeMap[v] == selectedOption }
    }

    private fun createRadioButton(constructorType: ConstructorType): JRadioButton {
        val button = JRadioButton(getRadioButtonText(constructorType))
        if(selectedOption == constructorType){
            button.isSelected = true
        }
        button.addActionListener {
            // selectedOption must be updated first because both refresh calls below read it.
            selectedOption = constructorType
            changeDropDownLabelText()
            changeDropDownItems()
        }
        return button
    }

    private fun getConstructorSignatures(): Map<String, String>{
       return testManager.classModel!!.constructors.associate { fm->
           val sb = if(fm.returnType.equals(testManager.classModel!!.classInformation.completeName)){
               constructorToConstructorTypeMap[fm.signature] = ConstructorType.STATIC_METHOD
               StringBuilder(fm.name)
           }else{
               constructorToConstructorTypeMap[fm.signature] = ConstructorType.CONSTRUCTOR
               StringBuilder(testManager.classModel!!.name)
           }
           sb.append('(')
           fm.parameters.forEach{
               // Only the last dotted segment of the type is kept, so a java.util.List parameter
               // named items appears as "List items".
               sb.append("${it.value.valueType.split('.').last()} ${it.name}")
               sb.append(", ")
           }
           // Strips the trailing ", ", turning "Foo(String id, int n, " into "Foo(String id, int
           // n)"; a member with no parameters gives "Foo()".
           if(fm.parameters.isEmpty()){
               "$sb)" to fm.signature
           } else{
               "${sb.substring(0, sb.length - 2)})" to fm.signature
           }
       }
    }
}
