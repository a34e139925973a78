/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): the
 * message's data map.
 */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
