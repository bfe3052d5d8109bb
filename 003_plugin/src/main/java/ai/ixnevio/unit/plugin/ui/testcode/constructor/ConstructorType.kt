/*
 * The two ways the panel offers to create the target object.
 */
package ai.ixnevio.unit.plugin.ui.testcode.constructor

enum class ConstructorType{
    CONSTRUCTOR, STATIC_METHOD
}
