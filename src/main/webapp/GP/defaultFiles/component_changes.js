{
  "TITLE": [{"sv": "<h2>\u00c4ndrade komponenter</h2>"}, {"en": "<h2>Changed components</h2>"}],
  "CHANGES": []
}
