/*
 * Wraps one immutable Int, imageRes; data class equality and copy compare by that value.
 */
package tai.mengzhu.circle.entity

data class CameraToolModel(val imageRes: Int)
