@file:JvmName("ArrivalDataSharedPrefferencesKt")

package cz.melterel.epp2s.main.fragments.arrival

/**
 * Keys into the "shared_pref" file. Renaming a key leaves values stored under the old name unread.
 */
const val SAVE_DATA = "save_data"

const val WORK_TYPE_ID = "work_type_id"

const val WORKPLACE_ID = "workplace_id"

const val ARRIVAL_COMMENT = "arrival_comment"

const val SEND_LOCATION = "send_location"
