package models

/** One call shown by FakeCallIncomingScreen, as the History page lists it. */
class CallRecord {
    var callerName: String? = null
    var callerNumber: String? = null
    var callTime: String? = null
}
