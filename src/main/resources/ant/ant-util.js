// File helpers for the scripts run in Rhino.

// The text of the file at path, or null when there is no such file.
function readFile(path) {
    var file = new java.io.File(String(path));
    return file.isFile() ? String(java.nio.file.Files.readString(file.toPath())) : null;
}
