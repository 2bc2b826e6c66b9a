package app.validation

import androidx.core.util.PatternsCompat
import java.util.regex.Pattern

public object TextPatterns {
    /**
     * Whole-string match of 1 to 150 characters, none a line terminator.
     */
    public val LENGTH_PATTERN: Regex = Regex(".{1,150}")

    /** The e-mail address form; an address must match it and also pass [isValid]. */
    public val EMAIL_ADDRESS: Pattern = PatternsCompat.EMAIL_ADDRESS

    /** True when [text] is 1 to 150 characters long. */
    public fun isValid(text: String): Boolean = LENGTH_PATTERN.matches(text)
}
