/*
 * Starts Koin when the application process is created, giving it the application context and the
 * app, project and task modules.
 */
package com.ds.mine

import android.app.Application
import com.ds.mine.di.appModule
import com.ds.mine.di.projectModule
import com.ds.mine.di.taskModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MineApp : Application() {

	override fun onCreate() {
		super.onCreate()

		startKoin {
			androidContext(this@MineApp)
			modules(listOf(appModule, projectModule, taskModule))
		}
	}

}
