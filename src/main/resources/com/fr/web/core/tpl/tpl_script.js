window.contentPane = FR.createPane("${sessionID}", ${panel_config}, ${toolbar_conf}, {pi: ${__pi__}, renderEl: "#content-container"});
window._g = function() { return contentPane; };
