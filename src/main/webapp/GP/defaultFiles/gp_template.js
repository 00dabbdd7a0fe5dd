{
  "TYPE": "SUBAPPLICATION",
  "IDENTIFIER": "",
  "NAME": "",
  "WIDTH": 0,
  "HEIGHT": 0,
  "APPLICATIONS": [],
  "RESOURCES": [],
  "COMPONENTS": [],
  "CONNECTIONS": []
}
