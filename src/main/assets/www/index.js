// { "framework": "Vue" }
// The Weex tab: a title, a button that shows a tip through the "system" module, and the global
// events the app sends (screenshot, app background / foreground), listed as they come.
var system = weex.requireModule('system');
var globalEvent = weex.requireModule('globalEvent');
new Vue({
  el: '#root',
  data: { events: [] },
  created: function () {
    var self = this;
    ['onScreenShot', 'AppDidEnterBackground', 'AppWillEnterForeground'].forEach(function (name) {
      globalEvent.addEventListener(name, function () { self.events.push(name); });
    });
  },
  render: function (h) {
    var rows = [
      h('text', { staticStyle: { fontSize: '40px' } }, ['Weex']),
      h('text', {
        staticStyle: { fontSize: '32px', color: '#1E88E5', marginTop: '30px' },
        on: { click: function () { system.showTip('Hello from Weex'); } }
      }, ['提示'])
    ];
    return h('div', { staticStyle: { padding: '40px' } }, rows.concat(this.events.map(function (name) {
      return h('text', { staticStyle: { fontSize: '28px', color: '#666666' } }, [name]);
    })));
  }
});
