/*
 * Builds an intersection construction when exactly two curves are selected. apply keeps the
 * selected curves and ranks the pair by a fixed typeBits priority so the lower-ranked type comes
 * first. The ordered pair of type codes then chooses an ElementToolSchema id and a CrossingRender
 * constructor. The schema gets its flags from a ViewBridge over the view's value manager before
 * the render is built. The result is recorded through the action manager as one ElementEditAction,
 * while a pair with no matching case is logged as an error and nothing is recorded.
 */
package app.geometry.tool

import app.action.ElementEditAction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.linking.CrossingRender
import app.geometry.linking.ElementToolSchema
import app.profile.ProfileBundle
import app.lottie.ViewBridge as ViewValueStore
import java.util.LinkedList

/**
 * 交点相关构造
 */
class CrossingAssembler : GeometryTool {
    /**
     * Runs the tool once against the view in actionContext and returns this same tool instance
     * whether or not anything was constructed.
     */
    override fun apply(actionContext: ActionContext, param: Int, handler: InteractHandler): GeometryTool {
        val geometryView: GeometryView = actionContext.geometryView as GeometryView
        // The candidates come from the element manager's "[scope_selected]" scope, so only the
        // current selection is considered.
        val elements: List<GeometryElement> =
            geometryView.elementManager.resolveScope("[scope_selected]")
        // 先选择
        val lines: LinkedList<GeometryElement> = LinkedList()
        // Only elements whose isCurve() is true are kept, in selection order; the rest of the
        // selection is ignored.
        elements.forEach { element ->
            if (element.isCurve()) {
                lines.addLast(element)
            }
        }

        // Exactly two curves are required; with none, one, or three or more, nothing is built and
        // the method falls through to return this.
        if (2 == lines.size) {
            // 按优先级排序
            val itr: MutableIterator<GeometryElement> = lines.iterator()
            // The size check guarantees that both next() calls have an element to return.
            var line1: GeometryElement = itr.next()
            var line2: GeometryElement = itr.next()

            // Maps each typeBits code to a rank; codes sharing a branch share a rank, and any
            // unlisted code ranks 9, after every listed one.
            val priority1: Int = when (line1.element.typeBits) {
                131328 -> 1
                131584, 16318464 -> 2
                131840 -> 3
                132096 -> 4
                132352 -> 5
                132608, 132864, 133120 -> 6
                196096 -> 7
                else -> 9
            }
            // Must stay identical to the table above, because the swap below compares the two
            // ranks directly.
            val priority2: Int = when (line2.element.typeBits) {
                131328 -> 1
                131584, 16318464 -> 2
                131840 -> 3
                132096 -> 4
                132352 -> 5
                132608, 132864, 133120 -> 6
                196096 -> 7
                else -> 9
            }
            // Puts the lower rank in line1: typeBits 132096 (rank 4) selected before 131328 (rank
            // 1) becomes line1 = 131328, line2 = 132096, which then picks schema 21. Equal ranks
            // keep selection order.
            if (priority2 < priority1) {
                val first = line1
                line1 = line2
                line2 = first
            }

            // One value store wraps the view's value manager and is handed to writeFlags for
            // whichever schema is built.
            val valueStore: ViewValueStore = ViewValueStore(geometryView.valueManager)
            val profileBundle: ProfileBundle =
                App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

            var ce: CrossingRender? = null

            // After the sort, line2 never ranks below line1, so each outer branch lists only line2
            // codes of equal or higher rank; the 131584 branch has no 131328 case because that
            // pair always arrives with 131328 as line1.
            when (line1.element.typeBits) {
                131328 -> {
                    // Inner cases choose the ElementToolSchema id from the pair; a line2 code not
                    // listed leaves ce null.
                    when (line2.element.typeBits) {
                        131328 -> {
                            // writeFlags runs inside apply, so the schema is fully written before
                            // CrossingRender receives it. The trailing constant arguments differ
                            // per case, and their types, not their zero values, decide which
                            // CrossingRender constructor is called, so changing one changes the
                            // constructor.
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 27).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, false, 0.toShort(), 0.toShort())
                        }

                        131584, 16318464 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 24).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort(), 0.toShort())
                        }

                        131840 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 26).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, false, 0.toShort(), '\u0000')
                        }

                        132096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 21).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort(), 0.toByte())
                        }

                        132352 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 22).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort(), '\u0000')
                        }

                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 25).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, false, 0.toShort(), false)
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 23).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort(), 0)
                        }
                    }
                }

                // Codes 131584 and 16318464 share rank 2 and are handled alike, both as line1 here
                // and as line2 in every inner case that lists either.
                131584, 16318464 -> {
                    when (line2.element.typeBits) {
                        131584, 16318464 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 11).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000', 0.toByte())
                        }

                        131840 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 13).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000', 0)
                        }

                        132096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 8).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte(), 0)
                        }

                        132352 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 9).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte(), 0.toShort())
                        }

                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 12).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000', '\u0000')
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 10).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000', false)
                        }
                    }
                }

                // Rank 3 row: line2 ranks 3 to 7 select schema ids 20, 16, 17, 19 and 18.
                131840 -> {
                    when (line2.element.typeBits) {
                        131840 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 20).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort(), false)
                        }

                        132096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 16).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0, 0.toByte())
                        }

                        132352 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 17).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0, '\u0000')
                        }

                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 19).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0, 0.toShort())
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 18).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0, 0)
                        }
                    }
                }

                // Rank 4 row; a pair of two 132096 curves is the only case built with no argument
                // after the schema.
                132096 -> {
                    when (line2.element.typeBits) {
                        132096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 0).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            })
                        }

                        132352 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 1).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte())
                        }

                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 3).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0)
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 2).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000')
                        }
                    }
                }

                // Rank 5 row: line2 ranks 5, 6 and 7 select ids 4, 6 and 5.
                132352 -> {
                    when (line2.element.typeBits) {
                        132352 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 4).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toShort())
                        }

                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 6).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte(), 0.toByte())
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 5).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte(), false)
                        }
                    }
                }

                // The three rank 6 codes are interchangeable: any two of them, in either order,
                // select schema 15.
                132608, 132864, 133120 -> {
                    when (line2.element.typeBits) {
                        132608, 132864, 133120 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 15).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0, false)
                        }

                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 14).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, '\u0000', 0.toShort())
                        }
                    }
                }

                // Rank 7 row matches only another 196096 curve; since no row or case lists a rank
                // 9 code, any pair containing one ends in the error branch.
                196096 -> {
                    when (line2.element.typeBits) {
                        196096 -> {
                            ce = CrossingRender(geometryView, ElementToolSchema(geometryView, 7).apply {
                                ElementPropertyWriter.writeFlags(this, valueStore)
                            }, 0.toByte(), '\u0000')
                        }
                    }
                }
            }
            // ce stays null when the pair has no case; the log names both element ids in ranked
            // order, and no action is recorded.
            if (null == ce) {
                AppLogs.error("UnknownCrossing@CrossingAssember.assembleCrossing:${line1.element.id}AND${line2.element.id}")
            } else {
                // The edit action receives the render plus the two curves in ranked order, line1
                // first.
                geometryView.actionManager.recordCommand(
                    ElementEditAction(geometryView, ce, line1, line2)
                )
            }
        }
        return this
    }

    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("assemble")
            // Yields "assemble cross_point"; an empty part, or one failing the occursIn check with
            // a space, makes the command empty instead.
            for (part in listOf("cross_point")) {
                // 任一部分无效时命令为空
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
