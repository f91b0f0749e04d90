package tool

/** Menu tools that stand in app.geometry.tool under the names of their commands. */
typealias PerpendicularLineTool = app.geometry.tool.AssembleVerticalLineCommand

/**
 * Aliases add no type, so either name refers to the same class.
 */
typealias PointPolygonTool = app.geometry.tool.AssemblePolygonCommand

typealias PaintFunctionImage = app.geometry.tool.FunctionTool

typealias LabelCommand = app.geometry.tool.SetPropertyTextCommand
