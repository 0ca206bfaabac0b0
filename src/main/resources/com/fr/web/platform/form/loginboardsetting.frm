<?xml version="1.0" encoding="UTF-8"?>
<Form>
 <Widget class="com.fr.form.ui.Button">
  <WidgetName name="save"/>
  <Text>Save</Text>
 </Widget>
 <Widget class="com.fr.form.ui.Button">
  <WidgetName name="preview"/>
  <Text>Preview</Text>
 </Widget>
</Form>
