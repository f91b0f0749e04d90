package app.geometry.polygon

import com.briravo.easygeom.ui.view.GeometryView

/**
 * Schema for a trapezoid: vertices 1 to 3 as entered, vertex 4 kept on the side through vertex 3
 * parallel to the side from vertex 1 to vertex 2. Its slots are those of RightTrapezoidShape.
 */
class TrapezoidShape(geometryView: GeometryView) : RightTrapezoidShape(geometryView, 132871, 2131952209)
