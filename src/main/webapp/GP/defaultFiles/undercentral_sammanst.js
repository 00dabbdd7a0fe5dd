{
  "SAMMANST_SIDOR": [
    {"SAMMANST": {"NAME": "Substation", "IDENTIFIER": "SUBSTATION", "OBJECTS": [
      {"COND": [[{"HEATING": true}]], "ROWS": [
        {"ROW_NR": 1, "RES_TYPE": "RESOURCES_TYPE_IDX_HEADER", "HEADER": "Heating"},
        {"ROW_NR": 2, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "SupplyTemp"},
        {"ROW_NR": 3, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "Valve"}
      ]},
      {"COND": [[{"HOT_WATER": true}]], "ROWS": [
        {"ROW_NR": 4, "RES_TYPE": "RESOURCES_TYPE_IDX_HEADER", "HEADER": "Hot water"},
        {"ROW_NR": 5, "RES_TYPE": "RESOURCES_TYPE_IDX_CHANNEL", "IDENTIFIER": "HotWaterTemp"},
        {"ROW_NR": 6, "RES_TYPE": "RESOURCES_TYPE_IDX_PARAMETER", "IDENTIFIER": "HotWaterSetpoint"}
      ]}
    ]}}
  ]
}
