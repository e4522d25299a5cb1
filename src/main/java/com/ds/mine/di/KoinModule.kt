/*
 * Builds the Koin dependency graph in three modules: appModule supplies DAOs from MineDatabase,
 * taskModule binds TaskRepo and the task use cases, and projectModule binds ProjectRepo, the
 * project use cases, view models and fragments. Each get() is resolved by the constructor
 * parameter's type, so dependencies that cross modules resolve only when all three modules are
 * loaded together.
 */
package com.ds.mine.di

import com.ds.mine.data.db.MineDatabase
import com.ds.mine.data.source.ProjectSource
import com.ds.mine.data.source.TaskSource
import com.ds.mine.domain.repo.ProjectRepo
import com.ds.mine.domain.repo.TaskRepo
import com.ds.mine.domain.usecase.project.DeleteProjectUseCase
import com.ds.mine.domain.usecase.project.GetProjectUseCase
import com.ds.mine.domain.usecase.project.ListProjectUseCase
import com.ds.mine.domain.usecase.project.SaveProjectUseCase
import com.ds.mine.domain.usecase.task.DeleteTaskUseCase
import com.ds.mine.domain.usecase.task.ListTaskUseCase
import com.ds.mine.domain.usecase.task.SaveTasksUseCase
import com.ds.mine.view.feature.project.detail.ProjectDetailFragment
import com.ds.mine.view.feature.project.detail.ProjectDetailViewModel
import com.ds.mine.view.feature.project.list.ProjectListFragment
import com.ds.mine.view.feature.project.list.ProjectListViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // A factory runs its block on every resolution, so getDatabase is called again each time a DAO
    // is injected.
    factory {
        MineDatabase.getDatabase(androidContext()).projectDao()
    }
    factory {
        MineDatabase.getDatabase(androidContext()).taskDao()
    }
}

val taskModule = module {
    factory<TaskRepo> {
        TaskSource(get())
    }
    factory {
        ListTaskUseCase(get())
    }
    factory {
        DeleteTaskUseCase(get())
    }
    factory {
        SaveTasksUseCase(get())
    }
}

val projectModule = module {
    factory<ProjectRepo> {
        // Both arguments are resolved by type from the registered definitions.
        ProjectSource(get(), get())
    }
    factory {
        ListProjectUseCase(get())
    }
    factory {
        SaveProjectUseCase(get())
    }
    factory {
        DeleteProjectUseCase(get())
    }
    factory {
        GetProjectUseCase(get())
    }
    // viewModel ties the instance to its owner's ViewModel lifecycle, unlike factory.
    viewModel {
        ProjectListViewModel(get(), get(), get())
    }
    viewModel {
        ProjectDetailViewModel(get(), get(), get())
    }

    // A factory gives each injection point a new fragment instance.
    factory {
        ProjectListFragment()
    }
    factory {
        ProjectDetailFragment()
    }
}
