// The functions FashionHost calls, on the fashion library. Input files and their imports are read
// with readFile (ant-util.js); the options file given to setOptionsFile sets compress, prune and
// symbols.
var fashion = require('fashion'), fashionOptions = {};

function setOptionsFile(path) {
    fashionOptions = JSON.parse(readFile(path));
}

function fashionOptionsFor(file) {
    return {file: file, compress: fashionOptions.compress, prune: fashionOptions.prune,
        symbols: fashionOptions.symbols, read: readFile};
}

// The library's JavaScript for the input file.
function fashionBuild(inputFile, outputType) {
    var scss = readFile(inputFile);
    if (scss === null) {
        throw new Error('File not found: ' + inputFile);
    }
    return fashion.build(scss, fashionOptionsFor(String(inputFile)));
}

function fashionGetCss(js) {
    return fashion.getCss(String(js)).join('\n');
}

// The CSS of the input file, or with outputType json its compiled rules as JSON.
function fashionFullCompile(inputFile, outputType) {
    var js = fashionBuild(inputFile, outputType);
    return String(outputType) === 'json' ? JSON.stringify((0, eval)(js).rules, null, 2) : fashionGetCss(js);
}

function fashionTokenize(sass) {
    return fashion.tokenize(String(sass));
}

function fashionParse(sass) {
    return fashion.parse(String(sass));
}

function fashionCompileCss(sass) {
    return fashion.compile(String(sass), fashionOptionsFor(null)).join('\n');
}
