/*
 * Runs one toolbar command on a ValueView when invoked as a no-argument function, chosen by the
 * mode fixed at construction. Mode 0 clears the view and resets the geometry view's demon manager.
 * Mode 1 sets the demon status and unchecks the collect button. Mode 2 turns the current entry's
 * value into a new element, records it and unchecks the pin button. Mode 3 steps the index down
 * and any other mode steps it up, each followed by a redraw; all work goes through valueView's
 * members and its geometryView.
 */
package app.editor

import angle.AngleElement
import angle.AngleLabelElement
import angle.CountingElement
import angle.DoubleElement
import angle.CoordinateElement
import angle.SizeLabelElement
import angle.StringLabelElement
import angle.ExpressionElement
import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.lottie.ViewBridge
import com.briravo.easygeom.ui.view.ValueView
import com.briravo.eflib.interaction.AppLogs

/**
 * ## [ValueViewAction]
 * [ValueView] 的按钮操作，按模式执行
 */
class ValueViewAction(private val valueView: ValueView, private val mode: Int): () -> Unit {

    /*********************************************************************************************************************
     * 实现方法
     ********************************************************************************************************************/

    override fun invoke() {
        // Inside with(valueView), bare names such as geometryView, toolbar, currentEntry and index
        // resolve to valueView members. The label keeps mode pointing at this action's own field.
        with(valueView) {
            when(this@ValueViewAction.mode) {
                0 -> {
                    clear()
                    geometryView.let {
                        // The demon manager is reset before the refresh, so the redraw sees the
                        // reset state.
                        it.demonManager.reset()
                        it.eventManager.refresh()
                    }
                }
                1 -> {
                    // Status is assigned directly, and the collect button is set unchecked in the
                    // same step.
                    geometryView.demonManager.status = 1
                    toolbar.setCollectButton(isChecked = false)
                }
                2 -> {
                    // Nothing is built when there is no current entry or it has no value, but the
                    // pin button below is still unchecked.
                    currentEntry?.value?.let {
                        // Reads valueView.geometryView once into a local that every branch below
                        // uses.
                        val geometryView = geometryView
                        // 按值类型组装对应的元素
                        val elementParameter = when(it.typeId()) {
                            // Every listed type id follows the same steps. A typed inner element
                            // gets a text style, a name generated from its own header, and a flag
                            // read from the entry value's header. The value is then copied into
                            // the property named for the type, Angle here, and the inner element
                            // is wrapped in an AngleElement. Inside also, element is the inner
                            // element and it is still the entry value.
                            16646401 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = AngleLabelElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("Angle").copyFrom(it)
                                })
                                angle1
                            }
                            // Type 16646403 copies into the Counting property of a
                            // CountingElement.
                            16646403 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = CountingElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("Counting").copyFrom(it)
                                })
                                angle1
                            }
                            // The remaining ids map the same way: 16646404 to Double, 16646408 to
                            // Size, 16646416 to String, 16646406 to PointCoordinate and 16646417
                            // to Expression, each on its matching element class.
                            16646404 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = DoubleElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("Double").copyFrom(it)
                                })
                                angle1
                            }
                            16646408 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = SizeLabelElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("Size").copyFrom(it)
                                })
                                angle1
                            }
                            16646416 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = StringLabelElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("String").copyFrom(it)
                                })
                                angle1
                            }
                            16646406 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = CoordinateElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("PointCoordinate").copyFrom(it)
                                })
                                angle1
                            }
                            16646417 -> {
                                val elementManager = geometryView.elementManager
                                val angle2 = ExpressionElement(geometryView)
                                val angle1 = AngleElement(geometryView, angle2.also { element ->
                                    ElementPropertyWriter().writeTextStyle(element, ViewBridge(geometryView.valueManager), elementManager.generateName(element.header), it.header().hasFlag(1))
                                    element.property("Expression").copyFrom(it)
                                })
                                angle1
                            }
                            else -> {
                                // Any other type id logs an error and yields null, so no command
                                // is recorded.
                                AppLogs.error("UnknownElementTypeId@ValueAssembler.assemble:TypeId=${it.typeId()}")
                                null
                            }
                        }
                        // The wrapping AngleElement is recorded through actionManager as an
                        // ElementEditAction with two empty lists, rather than added to the element
                        // manager directly.
                        elementParameter?.also { element ->
                            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, element, emptyList(), emptyList()))
                        }
                    }
                    // Runs whether or not an element was built.
                    toolbar.setPinButton(isChecked = false)
                }
                3 -> {
                    // Mode 3 steps index back by one, and mode 4 or any unlisted mode steps it
                    // forward; updateDisplay follows each step so the shown entry matches the new
                    // index.
                    --index
                    updateDisplay()
                }
                else -> {
                    ++index
                    updateDisplay()
                }
            }
        }
    }

}
