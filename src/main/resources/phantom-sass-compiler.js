// Compiles a Sass file with the fashion library under PhantomJS:
//   phantomjs phantom-sass-compiler.js INPUT OUTPUT OPTIONS.json [SAVEFILE]
// With split, the further parts go to OUTPUT's name plus _2, _3... before .css.
var fs = require('fs'), args = require('system').args, fashion = require('./js/node_modules/fashion/index.js');

try {
    var input = args[1], output = args[2], options = JSON.parse(fs.read(args[3]));
    var parts = fashion.compile(fs.read(input), {
        file: input, saveFile: args[4], compress: options.compress, prune: options.prune,
        symbols: options.symbols, split: options.split,
        read: function (path) {
            return fs.exists(path) ? fs.read(path) : null;
        }
    });
    for (var n = 0; n < parts.length; n++) {
        fs.write(n ? output.replace(/(\.css)?$/, '_' + (n + 1) + '$1') : output, parts[n], 'w');
    }
    phantom.exit(0);
} catch (e) {
    console.log(e.message);
    phantom.exit(1);
}
