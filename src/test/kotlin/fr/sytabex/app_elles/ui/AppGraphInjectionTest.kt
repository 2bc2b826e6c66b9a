/*
 * Goes through every activity in the package manifest, creates each one with Robolectric, and
 * collects one failure line per problem instead of stopping at the first. For each activity it
 * gathers the @Inject fields from the class up to Activity and requires that none is null after
 * create; it then gathers the lateinit fields of the classes below androidx and, if any is still
 * unset, drives the activity to visible before checking again. An activity whose create throws is
 * recorded and skipped. The last assertion keeps the test from passing when no @Inject field was
 * found at all.
 */
package fr.sytabex.app_elles.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import app.testing.AppStartRunner
import fr.sytabex.app_elles.core.android.AppEllesApplication
import javax.inject.Inject
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.javaField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each activity the manifest declares, created under the program's own application, gets its
 * @Inject fields from the app graph (ActivityComponentImpl's inject method for it), and its own lateinit
 * fields are set once it is created, or else by its first drawing (resumed).
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AppGraphInjectionTest {

    @Test
    fun everyManifestActivityIsInjected() {
        val application = RuntimeEnvironment.getApplication()
        val activities = application.packageManager
            .getPackageInfo(application.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failures = mutableListOf<String>()
        var injected = 0
        for (info in activities) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<Activity>
            // Walks the superclasses up to Activity, so injected fields in the app's base
            // activities are checked too.
            val fields = generateSequence<Class<*>>(type) { it.superclass }.takeWhile { it != Activity::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { it.isAnnotationPresent(Inject::class.java) }.toList()
            val controller = try {
                Robolectric.buildActivity(type).create()
            } catch (e: Throwable) {
                failures += "${info.name}: ${e.javaClass.simpleName} ${e.message}"; continue
            }
            // isAccessible lets private fields be read; a null value means injection did not reach
            // the field.
            val unset = fields.filter { it.isAccessible = true; it.get(controller.get()) == null }.map { it.name }
            if (unset.isNotEmpty()) failures += "${info.name}: unset $unset"
            // Stops at androidx classes, so only lateinit fields declared outside androidx are
            // checked; an unset lateinit reads as null through its Java field.
            val lateinits = generateSequence<Class<*>>(type) { it.superclass }.takeWhile { !it.name.startsWith("androidx.") }
                .flatMap { it.kotlin.declaredMemberProperties.filter { p -> p.isLateinit }.mapNotNull { p -> p.javaField } }
                .onEach { it.isAccessible = true }.filter { it.get(controller.get()) == null }.toList()
            // Only an activity with an unset lateinit is resumed; all others are checked in the
            // created state alone.
            if (lateinits.isNotEmpty()) controller.start().resume().visible()
            shadowOf(Looper.getMainLooper()).idle()
            val undrawn = lateinits.filter { it.get(controller.get()) == null }.map { it.name }
            if (undrawn.isNotEmpty()) failures += "${info.name}: lateinit unset $undrawn"
            injected += fields.size
            // Destroying and idling after each activity keeps its queued work from running during
            // the next activity's checks.
            controller.destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(emptyList<String>(), failures)
        assertTrue(injected > 0)
    }
}
