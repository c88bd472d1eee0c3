/*
 * Holds one immutable Int, imageRes; two instances with the same value compare equal.
 */
package tai.mengzhu.circle.entity

data class HomeTemplateModel(val imageRes: Int)
