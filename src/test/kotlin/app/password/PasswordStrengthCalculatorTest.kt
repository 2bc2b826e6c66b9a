/*
 * Checks PasswordStrengthCalculator on sample passwords: lengths of 7 and 26 are both INVALID.
 * Otherwise the rating rises as an uppercase letter, a symbol and more length are added to
 * lowercase letters and digits.
 */
package app.password

import org.junit.Assert.assertEquals
import org.junit.Test

class PasswordStrengthCalculatorTest {
    private fun strength(password: String) = PasswordStrengthCalculator().calculate(PasswordStrengthCalculator.Params(password))

    @Test
    fun passwordsOutsideTheAccountRulesAreInvalidAndOthersRateByVariety() {
        assertEquals(PasswordStrength.INVALID, strength("Ab1-xyz"))
        assertEquals(PasswordStrength.INVALID, strength("Ab1-" + "x".repeat(22)))
        assertEquals(PasswordStrength.WEAK, strength("abcdefgh"))
        assertEquals(PasswordStrength.WEAK, strength("abcdefg1"))
        assertEquals(PasswordStrength.FAIR, strength("Abcdefg1"))
        assertEquals(PasswordStrength.STRONG, strength("Abcdef1-"))
        assertEquals(PasswordStrength.VERY_STRONG, strength("Abcdefgh12-!"))
    }
}
