// Stand-in for Doodle (not served here): the doodle a listener is told about.
package cn.hzw.doodle.core

interface IDoodle
