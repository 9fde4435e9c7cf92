/*
 * Stand-in for the Fashion Sass compiler library, which can't be had here. A small Sass subset in
 * plain ES5 with no node API, so node's require, rhino-require.js and the phantomjs stand-in all
 * load it: comments, $variables (with !default), nested rules with & and comma lists, and @import
 * of .scss files (also _partials) read through options.read(path), which returns null for a
 * missing file.
 * build(scss, options) gives JavaScript source; getCss(js) runs it and gives the CSS parts.
 * Options: file (the input's path), compress, prune (selectors whose rules are dropped), symbols
 * (errors name the scss file and line), split (rules per part; below 1 means one part), saveFile
 * (scss whose variables are set before the input's).
 */
(function (fashion) {
    function fail(message, node) {
        var error = new Error(message);
        error.scssFile = node && node.file;
        error.scssLine = node && node.line;
        throw error;
    }

    function tokenize(scss, file) {
        var tokens = [], text = '', line = 1, start = 1, i = 0, c, end;
        function flush() {
            var value = text.replace(/^\s+|\s+$/g, '');
            if (value) {
                tokens.push({type: 'text', value: value, line: start, file: file});
            }
            text = '';
        }
        while (i < scss.length) {
            c = scss.charAt(i);
            if (c === '/' && scss.charAt(i + 1) === '/' && scss.charAt(i - 1) !== ':') {
                while (i < scss.length && scss.charAt(i) !== '\n') { i++; }
            } else if (c === '/' && scss.charAt(i + 1) === '*') {
                end = scss.indexOf('*/', i + 2);
                end = end < 0 ? scss.length : end + 2;
                line += scss.substring(i, end).split('\n').length - 1;
                i = end;
            } else if (c === '{' || c === '}' || c === ';') {
                flush();
                tokens.push({type: c, line: line, file: file});
                i++;
            } else {
                if (/\S/.test(c) && !/\S/.test(text)) { start = line; }
                end = (c === '"' || c === "'") ? scss.indexOf(c, i + 1) + 1 : i + 1;
                end = end > i ? end : scss.length;
                text += scss.substring(i, end);
                line += scss.substring(i, end).split('\n').length - 1;
                i = end;
            }
        }
        flush();
        return tokens;
    }

    function statement(token) {
        var m = /^\$([\w-]+)\s*:\s*([\s\S]*?)\s*(!default)?$/.exec(token.value),
            node = {line: token.line, file: token.file}, colon = token.value.indexOf(':');
        if (m) {
            node.type = 'var'; node.name = m[1]; node.value = m[2]; node.isDefault = !!m[3];
        } else if ((m = /^@import\s+([\s\S]+)$/.exec(token.value))) {
            node.type = 'import';
            node.paths = m[1].split(',').map(function (p) { return p.replace(/^\s*["']?|["']?\s*$/g, ''); });
        } else if (colon > 0) {
            node.type = 'decl';
            node.prop = token.value.substring(0, colon).replace(/\s+$/, '');
            node.value = token.value.substring(colon + 1).replace(/^\s+/, '');
        } else {
            fail('Invalid CSS: expected a declaration, was "' + token.value + '"', token);
        }
        return node;
    }

    function parse(scss, file) {
        var tokens = tokenize(scss, file), pos = 0;
        function block(opening) {
            var nodes = [], token, next;
            while (pos < tokens.length) {
                token = tokens[pos++];
                if (token.type === '}') {
                    if (opening) { return nodes; }
                    fail('Invalid CSS: unmatched "}"', token);
                } else if (token.type === '{') {
                    fail('Invalid CSS: expected a selector before "{"', token);
                } else if (token.type === 'text') {
                    next = tokens[pos];
                    if (next && next.type === '{') {
                        pos++;
                        nodes.push({type: 'rule', selector: token.value, line: token.line, file: file,
                            children: block(token)});
                    } else {
                        nodes.push(statement(token));
                    }
                }
            }
            if (opening) { fail('Invalid CSS: missing "}"', opening); }
            return nodes;
        }
        return block(null);
    }

    function build(scss, options) {
        options = options || {};
        var vars = {}, rules = [], prune = options.prune || [];

        function value(text, node) {
            return text.replace(/\$([\w-]+)/g, function (all, name) {
                return vars.hasOwnProperty(name) ? vars[name] : fail('Undefined variable: "$' + name + '"', node);
            });
        }
        function read(path, node) {
            var dir = node.file ? node.file.substring(0, node.file.lastIndexOf('/') + 1) : '',
                base = path.substring(path.lastIndexOf('/') + 1), name = /\.scss$/.test(base) ? '' : '.scss',
                candidates = [dir + path + name, dir + path.substring(0, path.length - base.length) + '_' + base + name];
            for (var i = 0; i < candidates.length; i++) {
                var content = options.read(candidates[i]);
                if (content !== null && content !== undefined) {
                    return parse(String(content), candidates[i]);
                }
            }
            return fail('File to import not found or unreadable: ' + path, node);
        }
        function selectors(parents, text) {
            var list = [], own = text.split(',');
            for (var p = 0; p < parents.length; p++) {
                for (var c = 0; c < own.length; c++) {
                    var child = own[c].replace(/^\s+|\s+$/g, '');
                    list.push(!parents[p] ? child : child.indexOf('&') >= 0
                        ? child.replace(/&/g, parents[p]) : parents[p] + ' ' + child);
                }
            }
            return list;
        }
        function run(nodes, rule) {
            for (var i = 0; i < nodes.length; i++) {
                var node = nodes[i], inner;
                if (node.type === 'var') {
                    if (!node.isDefault || !vars.hasOwnProperty(node.name)) {
                        vars[node.name] = value(node.value, node);
                    }
                } else if (node.type === 'import') {
                    for (var j = 0; j < node.paths.length; j++) { run(read(node.paths[j], node), rule); }
                } else if (node.type === 'decl') {
                    if (!rule) { fail('Properties are only allowed within rules', node); }
                    rule.decls.push([node.prop, value(node.value, node)]);
                } else {
                    inner = {selectors: selectors(rule ? rule.selectors : [''], value(node.selector, node)), decls: []};
                    rules.push(inner);
                    run(node.children, inner);
                }
            }
        }
        function kept(selector) {
            for (var i = 0; i < prune.length; i++) {
                var at = selector.indexOf(prune[i]), after = selector.charAt(at + prune[i].length);
                if (at >= 0 && !/[\w-]/.test(after)) { return false; }
            }
            return true;
        }

        try {
            if (options.saveFile) { run(read(options.saveFile, {}), null); }
            run(parse(scss, options.file), null);
        } catch (e) {
            throw new Error(options.symbols && e.scssLine ? e.message + ' at ' + e.scssFile + ':' + e.scssLine : e.message);
        }
        var output = [];
        for (var i = 0; i < rules.length; i++) {
            var selectorList = rules[i].selectors.filter(kept);
            if (selectorList.length && rules[i].decls.length) {
                output.push({selectors: selectorList, decls: rules[i].decls});
            }
        }
        return '(function () { return ' + JSON.stringify({rules: output, compress: !!options.compress,
            split: options.split}) + '; })()';
    }

    function getCss(js) {
        var built = (0, eval)(js), rules = built.rules, parts = [],
            size = built.split >= 1 ? built.split : rules.length;
        var css = function (rule) {
            return built.compress
                ? rule.selectors.join(',') + '{' + rule.decls.map(function (d) { return d[0] + ':' + d[1]; }).join(';') + '}'
                : rule.selectors.join(',\n') + ' {\n' + rule.decls.map(function (d) {
                    return '  ' + d[0] + ': ' + d[1] + ';\n'; }).join('') + '}\n';
        };
        for (var i = 0; i < rules.length; i += size) {
            parts.push(rules.slice(i, i + size).map(css).join(built.compress ? '' : '\n'));
        }
        return parts.length ? parts : [''];
    }

    fashion.tokenize = tokenize;
    fashion.parse = parse;
    fashion.build = build;
    fashion.getCss = getCss;
    fashion.compile = function (scss, options) { return getCss(build(scss, options)); };
})(exports);
