/*
 * Carries a player's chosen region, server, faction, body type and play style, and lets Android
 * pass them between components as a Parcelable. The four typed selections travel as their constant
 * names and are restored with valueOf.
 */
package com.veltatia.core.model

import android.os.Parcel
import android.os.Parcelable
import com.veltatia.core.model.GameRegion.Region

/**
 * 游戏标签数据类
 */
data class GameTags(
    val region: Region,         // 大区选择
    val server: String,         // 服务器选择
    val faction: Faction,       // 阵营选择
    val bodyType: BodyType,     // 体型选择
    val playStyle: PlayStyle    // 游戏风格
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string fails at !!, and
     * an unknown constant name makes valueOf throw, so renaming a constant breaks parcels written
     * earlier.
     */
    companion object CREATOR : Parcelable.Creator<GameTags> {
        override fun createFromParcel(parcel: Parcel): GameTags {
            return GameTags(
                region = Region.valueOf(parcel.readString()!!),
                server = parcel.readString()!!,
                faction = Faction.valueOf(parcel.readString()!!),
                bodyType = BodyType.valueOf(parcel.readString()!!),
                playStyle = PlayStyle.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GameTags?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region.name) // Region enum -> String
        parcel.writeString(server)
        parcel.writeString(faction.name) // Faction enum -> String
        parcel.writeString(bodyType.name) // BodyType enum -> String
        parcel.writeString(playStyle.name) // PlayStyle enum -> String
    }
}
