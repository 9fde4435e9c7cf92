// A small CommonJS require for the scripts run in Rhino: require('name') loads a module under
// HOME/js/node_modules (name.js or name/index.js); require('./name') one beside the module that
// asks. Reads files with readFile from ant-util.js.
var require = (function () {
    var home = String(Packages.com.sencha.util.Locator.getBaseDir()), cache = {};

    function load(path) {
        if (!cache[path]) {
            var module = cache[path] = {exports: {}}, dir = path.substring(0, path.lastIndexOf('/') + 1);
            new Function('module', 'exports', 'require', readFile(path))(module, module.exports, function (id) {
                return resolve(id, dir);
            });
        }
        return cache[path].exports;
    }

    function resolve(id, dir) {
        var base = /^\.\.?\//.test(id) ? dir + id : home + 'js/node_modules/' + id,
            candidates = [base, base + '.js', base + '/index.js'];
        for (var i = 0; i < candidates.length; i++) {
            if (new java.io.File(candidates[i]).isFile()) {
                return load(candidates[i]);
            }
        }
        throw new Error("Cannot find module '" + id + "'");
    }

    return function (id) {
        return resolve(id, home);
    };
})();
