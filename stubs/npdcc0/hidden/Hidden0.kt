// Stand-in for the code protector's runtime.
package npdcc0.hidden

object Hidden0 {
    fun special_clinit_1_00(clazz: Class<*>) {}
    fun special_clinit_0_90(clazz: Class<*>) {}
}
