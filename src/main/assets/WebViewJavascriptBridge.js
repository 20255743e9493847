// The page side of com.github.lzyzsd.jsbridge.BridgeWebView, injected when a page has finished.
// window.WebViewJavascriptBridge: registerHandler(name, fn(data, respond)), callHandler(name, data,
// fn(answer)), send(data, fn) for the app's default handler, init(fn) for the page's default handler.
// A "WebViewJavascriptBridgeReady" event tells the page the bridge is in.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var defaultHandler = null;
    var lastId = 0;

    // Each message is its own hidden frame navigating to yy://message/..., which the app intercepts.
    function post(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'yy://message/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }

    function callHandler(name, data, callback) {
        var message = {handlerName: name, data: data};
        if (callback) {
            var id = 'cb_' + (++lastId) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        post(message);
    }

    function handleMessageFromNative(json) {
        var message = JSON.parse(json);
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var respond = function (data) {
            if (message.callbackId) {
                post({responseId: message.callbackId, responseData: data});
            }
        };
        var handler = handlers[message.handlerName] || defaultHandler;
        if (handler) {
            handler(message.data, respond);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: callHandler,
        send: function (data, callback) {
            callHandler(null, data, callback);
        },
        _handleMessageFromNative: handleMessageFromNative
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(ready);
})();
