{
  "SAMMANST_SIDOR": [
    {"SAMMANST": {"NAME": "Ventilation", "IDENTIFIER": "VENTILATION", "OBJECTS": [
      {"COND": [[]], "ROWS": [
        {"ROW_NR": 1, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "SupplyFan"}
      ]},
      {"COND": [[{"SUPPLY_AIR": true}]], "ROWS": [
        {"ROW_NR": 2, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "SupplyAirTemp"},
        {"ROW_NR": 3, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "HeatingValve"}
      ]},
      {"COND": [[{"FAN_SCHEDULE": true}]], "ROWS": [
        {"ROW_NR": 4, "RES_TYPE": "RESOURCES_TYPE_IDX_TIMESCHEDULE", "IDENTIFIER": "OperatingTime"}
      ]}
    ]}}
  ]
}
