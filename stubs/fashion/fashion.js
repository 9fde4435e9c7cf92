#!/usr/bin/env node
/*
 * Stand-in for Fashion's node command, which can't be had here; it compiles with the stand-in
 * library beside it (index.js).
 *   fashion.js compile|watch --cfg OPTIONS.json [--inspect true] [-saveFile FILE] INPUT OUTPUT
 * With split, the further parts go to OUTPUT's name plus _2, _3... before .css. watch rebuilds
 * on each change of the input or a file it imports, until SIGINT (exit 130).
 */
var fs = require('fs'), path = require('path');
var fashion = require('./index.js');

var args = process.argv.slice(2), mode = args.shift(), files = [], cfg = {}, saveFile;
for (var i = 0; i < args.length; i++) {
    if (args[i] === '--cfg') { cfg = JSON.parse(fs.readFileSync(args[++i], 'utf8')); }
    else if (args[i] === '--inspect') { i++; }
    else if (args[i] === '-saveFile') { saveFile = args[++i]; }
    else { files.push(args[i]); }
}
if ((mode !== 'compile' && mode !== 'watch') || files.length !== 2) {
    console.error('usage: fashion.js compile|watch --cfg OPTIONS.json [-saveFile FILE] INPUT OUTPUT');
    process.exit(2);
}
var input = files[0], output = files[1];

// Builds INPUT and writes the parts; returns the files it read.
function build() {
    var read = [input];
    var parts = fashion.compile(fs.readFileSync(input, 'utf8'), {
        file: input, saveFile: saveFile, compress: cfg.compress, prune: cfg.prune, symbols: cfg.symbols,
        split: cfg.split,
        read: function (file) {
            if (!fs.existsSync(file)) { return null; }
            read.push(file);
            return fs.readFileSync(file, 'utf8');
        }
    });
    fs.mkdirSync(path.dirname(output), {recursive: true});
    parts.forEach(function (css, n) {
        fs.writeFileSync(n ? output.replace(/(\.css)?$/, '_' + (n + 1) + '$1') : output, css);
    });
    return read;
}

if (mode === 'compile') {
    try {
        build();
    } catch (e) {
        console.error(e.message);
        process.exit(1);
    }
} else {
    var watched = [];
    var rebuild = function () {
        var read = watched;
        try {
            read = build();
        } catch (e) {
            console.error(e.message);
        }
        watched.forEach(function (file) { fs.unwatchFile(file); });
        watched = read;
        watched.forEach(function (file) {
            fs.watchFile(file, {interval: 200}, function () {
                console.log('Fashion re-building...');
                rebuild();
            });
        });
        console.log('Fashion waiting for changes...');
    };
    process.on('SIGINT', function () { process.exit(130); });
    rebuild();
}
