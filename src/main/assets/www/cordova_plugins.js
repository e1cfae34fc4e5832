// The Cordova plugins with a JS part: none (the bridge is the native LightJSBridge service).
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
