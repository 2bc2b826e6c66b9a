/*
 * Builds view models for the activity it is given, and keeps that activity as its context. Only
 * the path taking creation extras returns a model. That path stores the extras in an ExtrasHolder
 * and gets the builder entry point from the application context. It then wraps the builder's flow
 * in an AppComponent inside a RetainedViewModel.
 */
package app.viewmodel2

import A.v_2
import Dd.I_2
import X.k_2
import android.content.Context
import androidx.lifecycle.c0_2
import androidx.lifecycle.f0_2
import c2.b_2
import d.f_2
import app.di.AppComponent

class ViewModelFactory(
    activity: f_2,
) : f0_2.b_2 {

    val context: Context = activity

    override fun a(modelClass: Class<*>): c0_2 {
        k_2.a(modelClass)
        throw NullPointerException()
    }

    override fun b(modelClass: Class<*>, extras: b_2): c0_2 {
        val serviceLocatorExtras = ExtrasHolder()
        serviceLocatorExtras.extras = extras

        return RetainedComponents.RetainedViewModel(
            AppComponent(
                (v_2.l(
                    RetainedComponents.BuilderEntryPoint::class.java,
                    I_2.d(context.applicationContext)
                ) as RetainedComponents.BuilderEntryPoint).componentBuilder().flow
            ),
            serviceLocatorExtras
        )
    }
}
