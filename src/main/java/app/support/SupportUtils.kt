/*
 * Groups unrelated helpers. They pack two floats into a long and fold exceptions thrown by an
 * undelivered-element handler. They also move WorkManager's database files into the no-backup
 * directory, and provide a composable that attaches activity-result launchers to permission
 * states. The permission helper registers one launcher per permission plus one for the whole
 * batch, and clears each launcher when its effect is disposed.
 */
package app.support

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.work.Logger
import app.permissions.MutableMultiplePermissionsState
import app.permissions.MutablePermissionState
import app.permissions.PermissionsLifecycleCheckerEffect
import app.permissions.findActivity
import kotlinx.coroutines.internal.UndeliveredElementException
import java.io.File

/**
 * x's raw bits go in the high 32 bits and y's in the low 32. Masking stops a sign-extended y from
 * overwriting x: for x=1f and y=-2f, y becomes 0xFFFFFFFFC0000000 as a long, the mask leaves
 * 0xC0000000, and the result is 0x3F800000C0000000.
 */
fun packFloats(x: Float, y: Float): Long {
    val xBits = x.toRawBits().toLong()
    val yBits = y.toRawBits().toLong()
    return (xBits shl 32) or (yBits and 0xffffffffL)
}

/**
 * Same computation as packFloats; 4294967295L equals 0xffffffffL.
 */
fun packFloatsAlt(xx: Float, yy: Float): Long {
    val x = xx.toRawBits().toLong()
    val y = yy.toRawBits().toLong()
    return (x shl 32) or (y and 4294967295L)
}

/**
 * Returns prevException unchanged when the handler succeeds. When the handler throws, it starts a
 * new UndeliveredElementException if there is none yet or if the previous one already wraps that
 * same throwable. Otherwise it adds the throwable to the existing exception as suppressed, so
 * repeated calls gather failures into one exception.
 */
internal inline fun callUndeliveredHandler(handler: (Any) -> Unit, any: Any, prevException: UndeliveredElementException?): UndeliveredElementException? =
    try {
        handler(any)
        prevException
    } catch (ex: Throwable) {
        when {
            prevException == null || prevException.cause == ex -> UndeliveredElementException("Exception in undelivered element handler for $any", ex)
            else -> {
                prevException.addSuppressed(ex)
                prevException
            }
        }
    }

/**
 * Returns at once if the old database file is absent. Otherwise it renames the main file and its
 * -journal, -shm and -wal siblings to the same names under NoBackupDirectory. Each pair is handled
 * on its own, missing sources are skipped, and failed renames are only logged.
 */
fun migrateWorkDatabase(
    context: Context,
) {
    val databasePath = context.getDatabasePath("androidx.work.workdb")

    if (!databasePath.exists())
        return
    Logger.get().a(WorkDbPaths.TAG, "Migrating WorkDatabase to the no-backup directory")

    // Mapping from old WAL/SHM/journal files to new ones.
    val oldDb = context.getDatabasePath("androidx.work.workdb")
    val newDb = File(NoBackupDirectory.get(context), "androidx.work.workdb")
    val databaseFiles = WorkDbPaths.SUFFIXES
        .associate {
            // For example, the path ending in androidx.work.workdb-wal maps to
            // androidx.work.workdb-wal inside the no-backup directory; the main file pair is added
            // afterwards by set.
            File("${oldDb.path}$it") to File("${newDb.path}$it")
        }
        .toMutableMap()
        .apply { set(oldDb, newDb) }

    for ((sourceFile, destinationFile) in databaseFiles) {

        // Nothing to migrate
        if (!sourceFile.exists())
            continue

        if (destinationFile.exists())
            // If for some strange reason they already exists, just overwrite them.
            Logger.get().g(WorkDbPaths.TAG, "Over-writing contents of $destinationFile")

        // Try and rename the file.
        val renamed = sourceFile.renameTo(destinationFile)
        // A failed rename is not retried, so that file stays at its old location.
        val message = when {
            renamed -> "Migrated $sourceFile" + "to $destinationFile"
            else -> "Renaming $sourceFile to $destinationFile failed"
        }
        Logger.get().a(WorkDbPaths.TAG, message)
    }
}

/**
 * Remember a set of permissions to be used in composition.
 *
 * @param permissions the set of permissions to check
 */
@Composable
fun rememberPermissions(permissions: List<String>): MutableMultiplePermissionsState {
    // This no-op callback means the batch launcher's only effect is updating multiState.
    val onPermissionsResult: (Map<String, Boolean>) -> Unit = {}

    val current = LocalContext.current

    val activity = current
        .findActivity()

    // Keyed on the list, so passing a different list rebuilds the states, while recompositions
    // with the same list keep them.
    val permissionStates = remember(permissions) {
        permissions.map { permission ->
            MutablePermissionState(permission, current, activity)
        }
    }

    // one launcher per permission, keyed by the permission
    for (permissionState in permissionStates) {
        // Keying by permission name keeps each launcher with its own state when the list order
        // changes.
        key(permissionState.permission) {
            val launcher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission(),
                remember(permissionState) {
                    { _: Boolean ->
                        permissionState.refreshPermissionStatus()
                    }
                },
            )
            // The state holds the launcher only while this effect is in composition; on disposal
            // it is set back to null.
            DisposableEffect(launcher) {
                permissionState.launcher = launcher
                onDispose {
                    permissionState.launcher = null
                }
            }
        }
    }

    PermissionsLifecycleCheckerEffect(permissionStates)

    val multiState = remember(permissions) {
        MutableMultiplePermissionsState(permissionStates)
    }

    // Results for the whole batch update every permission's status in multiState together.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        remember(multiState, onPermissionsResult) {
            { permissionsResult: Map<String, Boolean> ->
                multiState.updatePermissionsStatus(permissionsResult)
                onPermissionsResult(permissionsResult)
            }
        },
    )
    // As with the single launchers, multiState drops its launcher when the effect is disposed or
    // when either key changes.
    DisposableEffect(multiState, launcher) {
        multiState.launcher = launcher
        onDispose {
            multiState.launcher = null
        }
    }

    return multiState
}
