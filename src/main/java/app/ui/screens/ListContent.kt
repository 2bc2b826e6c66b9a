/*
 * Fills the list with eight items in a fixed order: first the logo, then rows one to seven from
 * ItemLambdas.
 */
package app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope

/**
 * The content of the list shown by [FinishButton].
 */
@Suppress("FunctionName")
fun LazyListScope.ListContent(modifierScope: ColumnScope) {
    // The logo needs modifierScope, so it gets its own lambda instead of a stored one.
    item { LogoItem(modifierScope).Content() }
    item(content = ItemLambdas.rowFirst)
    item(content = ItemLambdas.rowSecond)
    item(content = ItemLambdas.rowThird)
    item(content = ItemLambdas.rowFourth)
    item(content = ItemLambdas.rowFifth)
    item(content = ItemLambdas.rowSixth)
    item(content = ItemLambdas.rowSeventh)
}
