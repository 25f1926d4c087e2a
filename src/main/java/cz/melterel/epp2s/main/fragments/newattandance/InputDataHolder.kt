/*
 * Holds a form's chosen work type, workplace, arrival comment and location. Each field starts null
 * and changes only through its setter, which takes a non-null value, so a field cannot be cleared
 * once it is set.
 */
package cz.melterel.epp2s.main.fragments.newattandance

import android.location.Location

/**
 * The inputs of a form while it is open.
 */
class InputDataHolder {
    var idWorkType: String? = null
        private set
    var idLocation: String? = null
        private set
    var commentArrival: String? = null
        private set
    var location: Location? = null
        private set

    fun setIdWorkType(id: String) {
        idWorkType = id
    }

    fun setIdLocation(id: String) {
        idLocation = id
    }

    fun setCommentArrival(comment: String) {
        commentArrival = comment
    }

    fun setLocation(location: Location) {
        this.location = location
    }
}
