{
  "SYMBOLLIB": [
    {"Identifier": "HEATING_CIRCUIT", "Image": "heating_circuit.png", "ImageX": 0, "ImageY": 8, "TextX": 0, "TextY": 0, "TextAlign": "left"},
    {"Identifier": "HOT_WATER_CIRCUIT", "Image": "hot_water_circuit.png", "ImageX": 0, "ImageY": 8, "TextX": 0, "TextY": 0, "TextAlign": "left"},
    {"Identifier": "PUMP", "Image": "pump.png", "ImageX": -15, "ImageY": -15, "TextX": 0, "TextY": 30, "TextAlign": "center"},
    {"Identifier": "TEMP_SENSOR", "Image": "temp_sensor.png", "ImageX": -8, "ImageY": -8, "TextX": 12, "TextY": -10, "TextAlign": "left"},
    {"Identifier": "SUPPLY_DUCT", "Image": "supply_duct.png", "ImageX": 0, "ImageY": 8, "TextX": 0, "TextY": 0, "TextAlign": "left"},
    {"Identifier": "FAN", "Image": "fan.png", "ImageX": -20, "ImageY": -20, "TextX": 0, "TextY": 36, "TextAlign": "center"},
    {"Identifier": "HEAT_RECOVERY", "Image": "heat_recovery.png", "ImageX": -30, "ImageY": -30, "TextX": 0, "TextY": 46, "TextAlign": "center"}
  ]
}
