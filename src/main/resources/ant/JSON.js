// JSON text of a script value, for the scripts run in Rhino and their Java callers.
function jsonEncode(value) {
    return JSON.stringify(value);
}
