/*
 * Adds two single items from EnableLocationFunction to a LazyColumn, in fixed order.
 */
package onboarding.permissions

import androidx.compose.foundation.lazy.LazyListScope

val PermissionsListBuilder: LazyListScope.() -> Unit = {
    item { EnableLocationFunction.firstItem() }
    item { EnableLocationFunction.secondItem() }
}
