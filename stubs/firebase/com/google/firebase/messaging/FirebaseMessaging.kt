/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), whose served
 * builds are AndroidX builds. No messaging server can be had here: subscriptions are kept on this
 * device, where they can be read back.
 */
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {

    private val topics = LinkedHashSet<String>()

    val subscribedTopics: Set<String>
        @Synchronized get() = topics.toSet()

    @Synchronized
    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
