/*
 * Carries a Project across an Android Parcel, for example inside an Intent or Bundle. fromProject
 * and toProject copy the five fields in each direction. writeToParcel and CREATOR.createFromParcel
 * must use the same field order: id flag, optional id, name, start date, end date, progress.
 * Changing either one alone misaligns every later read.
 */
package com.ds.mine.view.parcelable

import android.os.Parcel
import android.os.Parcelable
import com.ds.mine.domain.model.Project
import java.util.Date

data class ProjectParcelable(
    val id: Long? = null,
    val name: String,
    val startDate: Date,
    val endDate: Date,
    val progress: Int,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectParcelable> {
            // Named arguments are evaluated in the order written, matching writeToParcel. A 0 flag
            // yields a null id without consuming a long.
            override fun createFromParcel(parcel: Parcel) = ProjectParcelable(
                id = if (parcel.readInt() == 0) null else parcel.readLong(),
                name = parcel.readString()!!,
                startDate = parcel.readSerializable() as Date,
                endDate = parcel.readSerializable() as Date,
                progress = parcel.readInt(),
            )

            override fun newArray(size: Int) = arrayOfNulls<ProjectParcelable>(size)
        }

        fun fromProject(project: Project) = ProjectParcelable(
            id = project.id,
            name = project.name,
            startDate = project.startDate,
            endDate = project.endDate,
            progress = project.progress,
        )
    }

    fun toProject() = Project(
        id = id,
        name = name,
        startDate = startDate,
        endDate = endDate,
        progress = progress,
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 1/0 flag marks whether the optional id follows
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        // The dates use Java serialization and are cast back to Date when read.
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeInt(progress)
    }
}
