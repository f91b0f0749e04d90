/*
 * Fills an element schema's named slots with new values created through a ViewBridge, taking
 * defaults from the app-wide ProfileBundle that is read once when the writer is built. Each write
 * method looks up a slot by a fixed name, asks the bridge for an index, string, int or range
 * layer, and binds the slot to that layer. The text writers pick the day or night colour from the
 * app's local night mode. They also register a new SizeValue with the bridge's host, which must be
 * a ValueManager. writeShapeStyle forwards to writeStrokeAndFill.
 */
package app.element2

import app.collections.ValueManager
import app.geometry.element.TextElement
import app.lottie.ViewBridge
import app.profile.ProfileBundle
import app.state.SizeValue
import com.briravo.eflib.App

//直接读取全局样式
class ElementPropertyWriter {
    /**
     * Filled once in init, so this writer does not see profile changes made after it is built; if
     * the app has no profile or no bundle of this class, it uses ProfileBundle(null).
     */
    val styleSettings:ProfileBundle
    init {
        val appProfile = App.instance.profile
        val bundle = appProfile?.getBundle(ProfileBundle::class)
        styleSettings = bundle?:ProfileBundle(null)
    }

    companion object{
        /**
         * Binds only ElementFlags, to index 0, and reads no profile settings, so it needs no
         * instance.
         */
        fun writeFlags(schema: ElementSchema, bridge: ViewBridge){
            val elementFlags = schema.findSlot("ElementFlags")
            elementFlags.bind(bridge.addIndexLayer(0))
        }
    }

    /**
     * A slot name the schema lacks is not an error here: findSlot logs it and returns a detached
     * slot, so that bind does not reach the schema.
     */
    fun writeTextStyle(schema: ElementSchema, bridge: ViewBridge,label:String,highlight:Boolean){
        // highlight=true gives flag index 4 and false gives 0; writePointStyle makes the same
        // choice.
        val flags = if(highlight) 4 else 0
        val elementFlags = schema.findSlot("ElementFlags")
        elementFlags.bind(bridge.addIndexLayer(flags))

        val elementLabel = schema.findSlot("ElementLabel")
        elementLabel.bind(bridge.addStringLayer(label))

        val nightMode = App.instance.localNightMode
        //2:dark
        val textColor = if(nightMode==2) styleSettings.labelTextColorNight else styleSettings.labelTextColor
        val textColorSlot = schema.findSlot("TextColor")
        textColorSlot.bind(bridge.addIntLayer(textColor))

        val textSize = styleSettings.labelTextSize
        val textSizeSlot = schema.findSlot("TextSize")
        // The profile size goes through toInt and is passed to a range layer with bounds 16 and
        // 64.
        textSizeSlot.bind(bridge.addRangeLayer(16,64,textSize.toInt()))

        //初始化为零点
        val pointClient = schema.findSlot("PointClient")
        pointClient.bind(bridge.addColorLayer(0))

        val SizeClient = schema.findSlot("SizeClient")
        // The bridge's host must be a ValueManager, or this cast throws ClassCastException.
        val hostValueManager = bridge.host as ValueManager
        // The new size value takes a fresh key from the host and starts at 0, with both remaining
        // arguments at -Double.MAX_VALUE. It is registered before the bind, so the slot points at
        // a value the manager already tracks.
        val sizeClientRef = SizeValue(hostValueManager.generateKey(), 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
        hostValueManager.register(sizeClientRef)
        SizeClient.bind(sizeClientRef)

    }

    fun writePointStyle(schema: ElementSchema, bridge: ViewBridge, label:String,highlight:Boolean){
        val flags = if(highlight) 4 else 0
        val elementFlags = schema.findSlot("ElementFlags")
        elementFlags.bind(bridge.addIndexLayer(flags))

        val elementLabel = schema.findSlot("ElementLabel")
        elementLabel.bind(bridge.addStringLayer(label))

        val pointRadius = styleSettings.pointRadius
        val radiusSlot = schema.findSlot("PointRadius")
        // Radius range bounds are 10 and 100, and the profile value is passed unconverted.
        radiusSlot.bind(bridge.addRangeLayer(10,100,pointRadius))
    }

    /**
     * Stroke colour comes from circleBorderColor here, but from strokeColor in writeStroke. Both
     * methods use strokeStyle, strokeWidth and the same 1 to 40 width range, and this one also
     * binds InteriorColor.
     */
    fun writeStrokeAndFill(schema: ElementSchema, bridge: ViewBridge, label:String){
        val strokeColor = styleSettings.circleBorderColor
        val strokeStyle = styleSettings.strokeStyle
        val strokeWidth = styleSettings.strokeWidth
        val interiorColor = styleSettings.interiorColor

        val elementFlags = schema.findSlot("ElementFlags")
        elementFlags.bind(bridge.addIndexLayer(0))

        val elementLabel = schema.findSlot("ElementLabel")
        elementLabel.bind(bridge.addStringLayer(label))

        val strokeColorSlot = schema.findSlot("StrokeColor")
        strokeColorSlot.bind(bridge.addIntLayer(strokeColor))

        val strokeStyleSlot = schema.findSlot("StrokeStyle")
        strokeStyleSlot.bind(bridge.addIndexLayer(strokeStyle))

        val strokeWidthSlot = schema.findSlot("StrokeWidth")
        strokeWidthSlot.bind(bridge.addRangeLayer(1,40,strokeWidth))

        val interiorColorSlot = schema.findSlot("InteriorColor")
        interiorColorSlot.bind(bridge.addIntLayer(interiorColor))

    }

    // The name the paint settings screen writes its preview circle's style under.
    fun writeShapeStyle(schema: ElementSchema, bridge: ViewBridge, label:String) = writeStrokeAndFill(schema, bridge, label)

    fun writeStroke(schema: ElementSchema, bridge: ViewBridge, label:String){
        val strokeColor = styleSettings.strokeColor
        val strokeStyle = styleSettings.strokeStyle
        val strokeWidth = styleSettings.strokeWidth

        val elementFlags = schema.findSlot("ElementFlags")
        elementFlags.bind(bridge.addIndexLayer(0))

        val elementLabel = schema.findSlot("ElementLabel")
        elementLabel.bind(bridge.addStringLayer(label))

        val strokeColorSlot = schema.findSlot("StrokeColor")
        strokeColorSlot.bind(bridge.addIntLayer(strokeColor))

        val strokeStyleSlot = schema.findSlot("StrokeStyle")
        strokeStyleSlot.bind(bridge.addIndexLayer(strokeStyle))

        val strokeWidthSlot = schema.findSlot("StrokeWidth")
        strokeWidthSlot.bind(bridge.addRangeLayer(1,40,strokeWidth))
    }

    /**
     * Mirrors the label half of writeTextStyle, but on a TextElement. It uses textColor,
     * textColorNight and textSize instead of the label variants, sets flags to 0 and binds no
     * PointClient slot.
     */
    fun writeTextOnly(element:TextElement, bridge: ViewBridge, label:String){
        val elementFlags = element.findSlot("ElementFlags")
        elementFlags.bind(bridge.addIndexLayer(0))

        val elementLabel = element.findSlot("ElementLabel")
        elementLabel.bind(bridge.addStringLayer(label))

        val nightMode = App.instance.localNightMode
        //2:dark
        val textColor = if(nightMode==2) styleSettings.textColorNight else styleSettings.textColor
        val textColorSlot = element.findSlot("TextColor")
        textColorSlot.bind(bridge.addIntLayer(textColor))

        val textSize = styleSettings.textSize
        val textSizeSlot = element.findSlot("TextSize")
        textSizeSlot.bind(bridge.addRangeLayer(16,64,textSize.toInt()))

        val sizeClient = element.findSlot("SizeClient")
        val hostValueManager = bridge.host as ValueManager
        val sizeClientRef = SizeValue(hostValueManager.generateKey(), 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
        hostValueManager.register(sizeClientRef)
        sizeClient.bind(sizeClientRef)

    }

}
