/* booktime page bridge: pages call Net.post(cmd, args, callback); the app answers through
   Net.onBackFromNative(id, payload) and pushes through Net.onReceiveFromNative(json). */
(function (w) {
    var seq = 0, waiting = {}, listeners = [];
    var Net = {
        post: function (cmd, args, callback) {
            seq += 1;
            waiting[seq] = callback;
            var bridge = w.Native || w.NativeAppJump || w.app;
            if (bridge && bridge.post) {
                bridge.post(seq, cmd, JSON.stringify(args || {}));
            }
            return seq;
        },
        onBackFromNative: function (id, payload) {
            var cb = waiting[id];
            delete waiting[id];
            if (cb) {
                cb(typeof payload === "string" ? JSON.parse(payload) : payload);
            }
        },
        onReceiveFromNative: function (json) {
            for (var i = 0; i < listeners.length; i++) {
                listeners[i](typeof json === "string" ? JSON.parse(json) : json);
            }
        },
        listen: function (fn) {
            listeners.push(fn);
        }
    };
    w.Net = Net;
    w.net = Net;
})(window);
