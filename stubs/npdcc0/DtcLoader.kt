// Stand-in for the code protector's runtime.
package npdcc0

object DtcLoader {
    fun registerNativesForClass(index: Int, clazz: Class<*>) {}
}
