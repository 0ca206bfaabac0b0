window.contentPane = FR.createPane("${sessionID}", ${panel_config}, ${toolbar_conf}, {pi: ${__pi__}, renderEl: "#content-container", zoom: true});
window._g = function() { return contentPane; };
