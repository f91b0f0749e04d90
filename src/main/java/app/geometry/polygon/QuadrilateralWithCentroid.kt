package app.geometry.polygon

import app.geometry.triangle.RegularTriangleSketch
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Square given by its centroid and first vertex, with vertices 2 to 4 derived: the regular-polygon
 * schema of RegularTriangleSketch with a fourth vertex.
 */
class QuadrilateralWithCentroid(geometryView: GeometryView) : RegularTriangleSketch(geometryView, 132870, 2131952208, 4)
