/*
 * Holds the composable content for every text row of the finish list and for the button label,
 * stored as lambdas so they can be passed straight to item(content = ...) and Button(content =
 * ...). Every row reads its text from a string resource and uses the shared finish_screen_text
 * color. The rows differ only in font weight and typography style, and their order on screen is
 * set by ListContent, not here.
 */
package app.ui.screens

import androidx.compose.ui.text.font.FontWeight

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.R

/**
 * The 'row' definitions, each designating a line of the list.
 */
object ItemLambdas {
    /**
     * This is the only row in titleLarge, so it is the largest text in the list.
     */
    val rowFirst: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_1),
            color = colorResource(R.color.finish_screen_text),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    /**
     * Bold titleMedium, styled exactly like rowFourth and rowSixth.
     */
    val rowSecond: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_2),
            color = colorResource(R.color.finish_screen_text),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Regular-weight bodyMedium, styled exactly like rowFifth and rowSeventh.
     */
    val rowThird: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_3),
            color = colorResource(R.color.finish_screen_text),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Bold titleMedium, matching rowSecond.
     */
    val rowFourth: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_4),
            color = colorResource(R.color.finish_screen_text),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Regular-weight bodyMedium, matching rowThird.
     */
    val rowFifth: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_5),
            color = colorResource(R.color.finish_screen_text),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Bold titleMedium, matching rowSecond and rowFourth.
     */
    val rowSixth: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_6),
            color = colorResource(R.color.finish_screen_text),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Regular-weight bodyMedium. It is the last row that ListContent adds.
     */
    val rowSeventh: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.finish_screen_row_7),
            color = colorResource(R.color.finish_screen_text),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /** The label of the finish button. */
    val buttonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.finish_button_label))
    }
}
