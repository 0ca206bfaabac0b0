window.contentPane = FR.createPane("${sessionID}", ${panel_config}, [], {pi: ${__pi__}, renderEl: "#content-container"});
window._g = function() { return contentPane; };
