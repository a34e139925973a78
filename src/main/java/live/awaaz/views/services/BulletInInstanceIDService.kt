/*
 * Subclasses the Firebase instance-ID service and adds no behaviour of its own.
 */
package live.awaaz.views.services

import com.google.firebase.iid.FirebaseInstanceIdService

class BulletInInstanceIDService: FirebaseInstanceIdService()
