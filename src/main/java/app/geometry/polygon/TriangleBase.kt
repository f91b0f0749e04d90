/*
 * Recomputes whether a three-vertex element is formed each time its key is written, then lets
 * ElementSchema store the key.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

/**
 * 三角形校验元素。
 *
 * 在 [ElementSchema] 之上加了顶点校验：
 * [setKey] 读取三个顶点，检查是否全部有效且互不重合，结果写入 [dirty]。
 */
class TriangleBase(view: GeometryView, id: Int, labelRes: Int) : ElementSchema(view, id, labelRes) {

    /**
     * 覆写身份写入器：先根据三顶点有效且互异的规则计算 [dirty] 再委托父类。
     * - 顶点不足、存在无效顶点或顶点重合时 dirty 为 false；
     * - 无论成形与否都会委托父类。
     */
    override fun setKey(key: String) {
        val v1 = findSlot("PolygonVertex1").value.point
        val v2 = findSlot("PolygonVertex2").value.point
        val v3 = findSlot("PolygonVertex3").value.point
        val list = listOf(v1, v2, v3)

        // Three points give the pairs (0,1), (0,2) and (1,2). If v1 == v2, the first pair sets
        // isValid to false and the outer loop stops after one pass.
        val newDirty = if (list.size < 3 || !list.all { it.isValid() }) {
            false
        } else {
            // 初始假设合法，遇到重复顶点则置 false
            var isValid = true
            val n = list.size
            var i = 0
            while (i < n - 1 && isValid) {
                var j = i + 1
                while (j < n) {
                    if (list[i] == list[j]) {
                        isValid = false
                        break
                    }
                    j++
                }

                i++
            }
            isValid
        }
        // dirty is set before super.setKey, in the same order as QuadrilateralBase.
        dirty = newDirty
        super.setKey(key)
    }

}
